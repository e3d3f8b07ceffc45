/*
 * Lets the user compose and publish a post with text, up to nine images, an optional location and,
 * when the incoming type is nonzero, one chosen topic tag. Publishing takes two steps: images are
 * uploaded first, and the upload's success callback passes the returned image data, as JSON, to
 * the publish request. Without images, and outside topic mode, the post goes straight out with an
 * empty image string. All three server requests share one onSuccess/onFailure pair, which tells
 * them apart by the result bean's type. The location comes from the application's shared location
 * listener or from a LocationSearchActivity pick, which is geocoded when it lacks coordinates.
 */
package com.cysanex.tangshanquan;

import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.baidu.mapapi.model.LatLng;
import com.baidu.mapapi.search.geocode.GeoCodeOption;
import com.baidu.mapapi.search.geocode.GeoCodeResult;
import com.baidu.mapapi.search.geocode.GeoCoder;
import com.baidu.mapapi.search.geocode.OnGetGeoCoderResultListener;
import com.baidu.mapapi.search.geocode.ReverseGeoCodeResult;
import com.baidu.mapapi.search.sug.SuggestionResult;
import com.cysanex.adapter.ImageAdapter;
import com.cysanex.base.BaseApplication;
import com.cysanex.base.BaseTitleActivity;
import com.cysanex.bean.BaseBean;
import com.cysanex.bean.R_DynamicKeyWord;
import com.cysanex.bean.R_DynamicPulish;
import com.cysanex.bean.R_UpdateImage;
import com.cysanex.bean.S_DynamicPulish;
import com.cysanex.bean.UserInfo;
import com.cysanex.callback.HttpReqCallBack;
import com.cysanex.model.DynamicKeyWordModel;
import com.cysanex.model.DynamicPublishModel;
import com.cysanex.model.UpdateImageModel;
import com.cysanex.utils.FileUtil;
import com.cysanex.utils.KeyBoardUtils;
import com.cysanex.utils.LocationListener;
import com.cysanex.view.MyProgressDialog;
import com.cysanex.view.NoScrollGridView;
import com.cysanex.view.PicturePopWindow;
import com.cysanex.view.TagCloudView;
import com.cysanex.view.ToastView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class DynamicPulishActivity extends BaseTitleActivity implements
		ImageAdapter.OnImageClickListener, View.OnClickListener, TagCloudView.OnTagClickListener,
		LocationListener.OnLocationListener, HttpReqCallBack, OnGetGeoCoderResultListener
{


	/**
	 * Static, so other screens can read it after this one closes: cleared in initData and set back
	 * to true only by a successful publish.
	 */
	public static boolean is_publish = true;
	private TextView tv_topic_name;
	private EditText et_pulish_action;
	private View v_label;
	private TagCloudView tcv_label;
	private NoScrollGridView gv_img;
	private MyProgressDialog myProgressDialog;
	private TextView tv_location;
	private PicturePopWindow picturePopWindow;
	private ImageAdapter imageAdapter;
	private LocationListener locationListener;
	private String address;
	private double latitude;
	private double longitude;
	/**
	 * Request code for LocationSearchActivity; onActivityResult's parameter shadows it, hence the
	 * this.requestCode comparison there.
	 */
	private int requestCode = 20025;
	private S_DynamicPulish s_DynamicPulish = new S_DynamicPulish();
	private List<R_DynamicKeyWord.DynamicKeyWord> keyWords;
	/**
	 * Maps a tag position to whether it is selected, by the same index as tags and tags_id; after
	 * onTagClick at most one entry is true.
	 */
	private HashMap<Integer, Boolean> map = new HashMap<Integer, Boolean>();
	private List<String> tags_id = new ArrayList<String>();
	private List<String> tags = new ArrayList<String>();
	
	/**
	 * Image cap handed to ImageAdapter and used to work out how many more images the picker may
	 * return.
	 */
	private int count_img = 9;
	SuggestionResult.SuggestionInfo poiInfo;
	GeoCoder mSearch = null;
	String cid = null;
	String cate_name = "";
	String tid = null;
	String topic_name = "";

	/**
	 * True in topic mode (type nonzero), where publishing needs a selected tag and at least one
	 * image.
	 */
	boolean is_tid = false;
	private int type = 0;

	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.dynamic_pulish);
		setCustomTitle();
		initView();
		initData();
	}

	private void initView()
	{
		tv_topic_name = (TextView) findViewById(R.id.tv_topic_name);
		et_pulish_action = (EditText) findViewById(R.id.et_pulish_action);
		gv_img = (NoScrollGridView) findViewById(R.id.gv_img);
		v_label = findViewById(R.id.v_label);
		tcv_label = (TagCloudView) findViewById(R.id.tcv_label);
		tv_location = (TextView) findViewById(R.id.tv_location);
	}

	private void initData()
	{
		
		Intent intent = getIntent();
		topic_name = intent.getStringExtra("topic_name");
		cate_name = intent.getStringExtra("cate_name");
		cid = intent.getStringExtra("cid");
		type = intent.getIntExtra("type", 0);
		is_publish = false;
		tid = intent.getStringExtra("tid");
		
		// Used only when a picked suggestion has no point; answers come back through
		// onGetGeoCodeResult.
		mSearch = GeoCoder.newInstance();
		mSearch.setOnGetGeoCodeResultListener(this);
		
		if(type == 0)
		{
			tcv_label.setVisibility(View.GONE);
			v_label.setVisibility(View.GONE);
			is_tid = false;
		}else{
			tcv_label.setVisibility(View.VISIBLE);
			v_label.setVisibility(View.VISIBLE);
			is_tid = true;
		}
		
		if(topic_name != null && !topic_name.equals("")){
			tv_topic_name.setText("#"+topic_name+"#");
		}
		
		img_back.setVisibility(View.VISIBLE);
		txt_tab_title.setText(cate_name);
		txt_operate.setVisibility(View.VISIBLE);
		txt_operate.setText(R.string.pulish);
		myProgressDialog = new MyProgressDialog(this);
		picturePopWindow = new PicturePopWindow(this);
		imageAdapter = new ImageAdapter(this, new ArrayList<String>(),
				count_img);
		imageAdapter.setOnImageClickListener(this);
		gv_img.setAdapter(imageAdapter);

		img_back.setOnClickListener(this);
		txt_operate.setOnClickListener(this);
		tv_location.setOnClickListener(this);
		tcv_label.setOnTagClickListener(this);
		// The listener belongs to the application and is shared, so this screen registers itself
		// before start and unregisters in onDestroy.
		locationListener = ((BaseApplication) getApplication()).locationListener;
		locationListener.setOnlocationListener(this);
		locationListener.start();
		
		// Keywords are fetched only in topic mode when the caller passed no tid; otherwise the
		// given tid is used as is.
		if(tid == null && is_tid)
		{
			reqDynamicKeyWord();
		}
		
	}

	@SuppressWarnings("static-access")
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data)
	{
		super.onActivityResult(requestCode, resultCode, data);
		String path = null;

		// Camera result: the bitmap arrives in the "data" extra, is saved to a file named by the
		// current time, and that path is added.
		if (picturePopWindow.requestCode == requestCode && resultCode == RESULT_OK)
		{
			Bitmap bitmap = (Bitmap) data.getExtras().get("data");
			// 存储压缩图片
			path = FileUtil.getImageAcachePath(this, System.currentTimeMillis()
					+ ".jpg");
			FileUtil.saveImage(bitmap, path, this); // 压缩to path

			imageAdapter.addImage(path);

		} else if (picturePopWindow.requestCode == requestCode
				&& PictureActivity.resultCode == resultCode)
		{
			// The picture screen may return one path or a list under the same "path" key, so both
			// reads are tried and either may be absent.
			path = data.getStringExtra("path");
			List<String> paths = data.getStringArrayListExtra("path");
			if (path != null && !path.equals(""))
			{
				imageAdapter.addImage(path);
			}
			if (paths != null && !paths.isEmpty())
			{
				imageAdapter.addImages(paths);
			}

		} else if (this.requestCode == requestCode && LocationSearchActivity.resultCode == resultCode)
		{
			poiInfo = data.getParcelableExtra("poiInfo");
			if (poiInfo != null)
			{
				
				// The parts are joined with no separators, and the same form is rebuilt in the
				// geocode callbacks.
				address = poiInfo.city + poiInfo.district +poiInfo.key;
				
				if(poiInfo.pt != null){
					latitude = poiInfo.pt.latitude;
					longitude = poiInfo.pt.longitude;
					tv_location.setText(address);
				}else{
					// The geocode runs asynchronously, and the label stays unchanged until
					// onGetGeoCodeResult fills in the point.
					mSearch.geocode(new GeoCodeOption().city(poiInfo.city)
							.address(poiInfo.key));
				}
			} else
			{
				// A null pick clears the location; -1 is then sent as both coordinates.
				tv_location.setText("");
				address = "";
				latitude = -1;
				longitude = -1;
			}
		}
	}

	@Override
	public void onAddImageClick(int position)
	{
		// With getCount 4, 9 - 4 + 1 = 6 is passed to the picker; it opens only while getCount is
		// at most 9.
		int count = count_img - imageAdapter.getCount() + 1;
		if (count > 0)
		{
			picturePopWindow.show(count);
		}
		KeyBoardUtils.closeKeybord(et_pulish_action, this);
	}

	@Override
	public void onDeleteImageClick(int position, String path)
	{
		imageAdapter.deleteImage(position);
	}

	@Override
	public void onClick(View v)
	{
		switch (v.getId())
		{
			case R.id.tv_location:
				loadToLocation();
				break;
			case R.id.img_back:
				back();
				break;
			case R.id.txt_operate:
				reqUpdataImage();
				break;
		}
	}

	private void back()
	{
		// Only the dialog's positive button closes the screen.
		showDialog(this, "是否取消发布动态！", true, true);
		myDialog.positive.setOnClickListener(new View.OnClickListener()
		{

			@Override
			public void onClick(View v)
			{
				finish();
			}
		});
	}

	private void loadToLocation()
	{
		Intent intent = new Intent();
		intent.setClass(this, LocationSearchActivity.class);
		startActivityForResult(intent, requestCode);
	}

	/**
	 * Fills the one request bean held in the field, so each call overwrites what the last one set.
	 */
	private void reqDynamicPublish(String images)
	{
		String uid = UserInfo.getUser_id(this);
		s_DynamicPulish.cid = cid;
		s_DynamicPulish.tid = tid;
		s_DynamicPulish.uid = uid;
		s_DynamicPulish.content = et_pulish_action.getText().toString();
		s_DynamicPulish.img_json = images;
		// The coordinates are 0.0 until a fix or a pick arrives, and -1 after a cleared pick; the
		// longitude goes into the field named log.
		s_DynamicPulish.lat = latitude;
		s_DynamicPulish.log = longitude;
		s_DynamicPulish.address = address;

		DynamicPublishModel model = new DynamicPublishModel(this,
				s_DynamicPulish);
		model.requestServerInfo(this);
	}

	private void reqDynamicKeyWord(){
		DynamicKeyWordModel model = new DynamicKeyWordModel(this, cid);
		model.requestServerInfo(this);
	}
	
	/**
	 * Checks run in order: empty text shows a toast; in topic mode with no tid, a toast and a
	 * return; then the progress dialog shows and images are uploaded. With no images, topic mode
	 * refuses and everything else publishes with "".
	 */
	private void reqUpdataImage()
	{
		List<String> paths = imageAdapter.getImages();
		String content = et_pulish_action.getText().toString();
		if (content != null && !content.equals(""))
		{
			
			// tid can be "" after a tag is tapped off in onTagClick.
			if(tid == null || tid.equals(""))
			{
				if(is_tid)
				{
					ToastView toastView = new ToastView(this, "请选择一个话题！");
					toastView.show();
					return;
				}
			}
			
			myProgressDialog.show();
			if (paths != null && !paths.isEmpty())
			{
				UpdateImageModel model = new UpdateImageModel(this, paths);
				model.requestServerInfo(this);
			} else
			{
				if(is_tid)
				{
					myProgressDialog.dismiss();
					ToastView toastView = new ToastView(this, "发布话题动态请插入图片！");
					toastView.show();
				}else{
					reqDynamicPublish("");
				}				
			}
			
		} else
		{
			ToastView toastView = new ToastView(this, "说点什么吧！");
			toastView.show();
		}

	}

	@Override
	public void onTagClick(int position)
	{
		// Toggles the tapped tag and clears all others, and tid follows the change. Example: with
		// tags A and B, tapping B sets {0:false, 1:true} and tid = tags_id[1]; tapping B again
		// sets tid to "".
		for(int i = 0; i < tags.size(); i++)
		{
			if(i == position){
				if(map.get(i))
				{
					map.put(i, false);
					tid = "";
				}else{
					map.put(i, true);
					tid = tags_id.get(i);
				}
			}else{
				map.put(i, false);
			}
		}
		
		// Redraws the tags, then gives each selected child the highlight background, which assumes
		// the children are in the same order as tags.
		tcv_label.setTagsByPosition(map, tags);
		for(int i = 0; i < tags.size(); i++)
		{
			if(map.get(i)){
				tcv_label.getChildAt(i).setBackgroundResource(
						R.drawable.orange_bg_orange_border_shape);
			}
		}
		
	}

	@Override
	public void OnLocation(String province, String city, String district,
			String addr, double latitude, double longitude)
	{
		// The stored address keeps its commas; only the label swaps them for spaces.
		address = province + city + district + addr;
		this.latitude = latitude;
		this.longitude = longitude;
		// Stopped after the first fix, so later movement does not overwrite a location the user
		// picked.
		locationListener.stop();

		tv_location.setText(address.replaceAll(",", " "));
	}

	@Override
	public void paramIllegal(String msg, BaseBean result)
	{
		// Only validation messages for the publish request are shown.
		if (result instanceof R_DynamicPulish)
		{
			showToast(this, msg);
		}
	}

	@Override
	public void onFailure(int error, String msg, BaseBean result)
	{
		// Every failure dismisses the dialog, but only a failed publish shows a toast and closes
		// the screen.
		myProgressDialog.dismiss();
		if(result instanceof R_DynamicKeyWord)
		{
		}
		else if(result instanceof R_UpdateImage)
		{
		}else if (result instanceof R_DynamicPulish)
		{
			showToast(this, "动态发布失败！");
			finish();
		} else if (result instanceof R_UpdateImage)
		{
			showToast(this, "动态发布失败！");
			finish();
		}

	}

	@Override
	public void onSuccess(BaseBean result)
	{
		myProgressDialog.dismiss();
		if(result instanceof R_DynamicKeyWord)
		{
			R_DynamicKeyWord r_DynamicKeyWord = (R_DynamicKeyWord)result;
			keyWords = r_DynamicKeyWord.data;
			for(int j = 0; j < keyWords.size(); j++){
				R_DynamicKeyWord.DynamicKeyWord keyWord = keyWords.get(j); 
				map.put(j, false);
				tags.add(keyWord.name);
				tags_id.add(keyWord.id);
				// Called on every loop pass; the last call draws the full list.
				tcv_label.setTagsByPosition(map, tags);
			}
			// The map is filled only by this response, so exactly one keyword means it is selected
			// automatically and its id becomes tid.
			if(map.size() == 1){
				map.put(0, true);
				tid = tags_id.get(0);
				for(int i = 0; i < tags.size(); i++)
				{
					if(map.get(i)){
						tcv_label.getChildAt(i).setBackgroundResource(
								R.drawable.orange_bg_orange_border_shape);
					}
				}
			}
		} 
		else if (result instanceof R_UpdateImage)
		{
			R_UpdateImage r_UpdateImage = (R_UpdateImage) result;
			// A successful upload chains straight into the publish request with the images as
			// JSON.
			reqDynamicPublish(R_UpdateImage.getJson(r_UpdateImage.data));
		} else if (result instanceof R_DynamicPulish)
		{
			showToast(this,"动态发布成功！");
			// Set before finish so the caller can see that a post went out.
			is_publish = true;
			finish();
		}

	}

	@Override
	public void onGetGeoCodeResult(GeoCodeResult result)
	{
		if (result == null)
			return;

		LatLng latLng = result.getLocation();
		if (latLng != null)
		{
			// Writes the point back into the pick so the address and coordinates match what
			// onActivityResult sets when the pick already has a point.
			poiInfo.pt = latLng;

			address = poiInfo.city + poiInfo.district
					+ poiInfo.key;
			latitude = poiInfo.pt.latitude;
			longitude = poiInfo.pt.longitude;
			tv_location.setText(address);
		}

	}

	/**
	 * Handles a reverse-geocode result just like a forward one, using the stored pick.
	 */
	@Override
	public void onGetReverseGeoCodeResult(ReverseGeoCodeResult result)
	{
		if (result == null)
			return;

		LatLng latLng = result.getLocation();
		if (latLng != null)
		{
			poiInfo.pt = latLng;

			address = poiInfo.city + poiInfo.district
					+ poiInfo.key;
			latitude = poiInfo.pt.latitude;
			longitude = poiInfo.pt.longitude;
			tv_location.setText(address);
		}

	}

	@Override
	protected void onDestroy()
	{
		// Leaving before the first fix stops the shared location and lets go of this screen; the
		// geocoder lets go too.
		locationListener.stop();
		locationListener.setOnlocationListener(null);
		mSearch.destroy();
		super.onDestroy();
	}
}
