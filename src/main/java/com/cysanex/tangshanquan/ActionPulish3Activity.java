/*
 * Last step of publishing an event: it takes the S_ActionPublish built by the earlier screens,
 * adds poster images, highlight tags and an HTML introduction, checks them, then uploads and
 * publishes. Uploads run as a chain through the shared s_ActionPublish and update_type. Images
 * inside the introduction go first; their local paths are then replaced by the returned URLs and
 * the text is wrapped in a full HTML page. Posters upload next, and the publish request goes last.
 * Every server reply comes back through onSuccess, onFailure or paramIllegal, which move the chain
 * on or stop it.
 */
package com.cysanex.tangshanquan;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.cysanex.adapter.ImageAdapter;
import com.cysanex.adapter.ImageAdapter.OnImageClickListener;
import com.cysanex.base.BaseTitleActivity;
import com.cysanex.bean.BaseBean;
import com.cysanex.bean.R_ActionPublish;
import com.cysanex.bean.R_UpdateImage;
import com.cysanex.bean.S_ActionPublish;
import com.cysanex.bean.UserInfo;
import com.cysanex.callback.HttpReqCallBack;
import com.cysanex.model.ActionPublishModel;
import com.cysanex.model.UpdateImageModel;
import com.cysanex.utils.FileUtil;
import com.cysanex.view.MyProgressDialog;
import com.cysanex.view.NoScrollGridView;
import com.cysanex.view.PicturePopWindow;
import com.cysanex.view.TagHorizontalScrollView;

import java.util.ArrayList;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class ActionPulish3Activity extends BaseTitleActivity implements OnClickListener,
		OnImageClickListener,HttpReqCallBack {

	private LinearLayout ll_action_introduce;
	private NoScrollGridView gv_img;
	private ImageAdapter imageAdapter;
	private TagHorizontalScrollView thsv_light_point;
	/**
	 * Request code for the introduction editor. The onActivityResult parameter has the same name,
	 * so the check there names the class to read this static field.
	 */
	private static int requestCode = 10010;
	private TextView tv_pulish,tv_prev_step;
	private S_ActionPublish s_ActionPublish = new S_ActionPublish();
	private PicturePopWindow picturePopWindow;
	private MyProgressDialog myProgressDialog;
	/**
	 * Tells onSuccess which upload just finished: -1 before any upload, 1 for introduction images,
	 * 2 for posters.
	 */
	private int update_type = -1;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.action_pulish3);
		setCustomTitle();
		initView();
		initData();
	}
	
	private void initView(){
		gv_img = (NoScrollGridView) findViewById(R.id.gv_img);
		thsv_light_point = (TagHorizontalScrollView)findViewById(R.id.thsv_light_point);
		ll_action_introduce = (LinearLayout) findViewById(R.id.ll_action_introduce);
		tv_pulish = (TextView) findViewById(R.id.tv_pulish);
		tv_prev_step = (TextView) findViewById(R.id.tv_prev_step);
	}
	
	private void initData(){
		// Replaces the empty default with the object filled in by the earlier steps, so this
		// screen adds its fields to the same instance.
		s_ActionPublish = (S_ActionPublish) getIntent().getSerializableExtra("actionpublish");
		img_back.setVisibility(View.VISIBLE);
		txt_tab_title.setText(R.string.publish_action);
		txt_operate.setVisibility(View.VISIBLE);
		txt_operate.setText(R.string.pulish);
		myProgressDialog = new MyProgressDialog(this);
		
		// The adapter starts with no images. The 5 here is the same limit that onAddImageClick
		// counts against.
		imageAdapter = new ImageAdapter(this, new ArrayList<String>(), 5);
		imageAdapter.setOnImageClickListener(this);
		gv_img.setAdapter(imageAdapter);
		picturePopWindow = new PicturePopWindow(this);
		ll_action_introduce.setOnClickListener(this);
		txt_operate.setOnClickListener(this);
		tv_prev_step.setOnClickListener(this);
		tv_pulish.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.tv_prev_step:
			finish();
			break;
		case R.id.tv_pulish:
		case R.id.txt_operate:
			upDateImage();
			break;
		case R.id.ll_action_introduce:
			loadToActionIntroduce();
			break;
		default:
			break;
		}
	}
	
	/**
	 * 进入活动介绍界面
	 */
	private void loadToActionIntroduce(){
		Intent intent = new Intent();
		intent.putExtra("content", s_ActionPublish.intro);
		intent.setClass(this, ActionIntroduceActivity.class);
		startActivityForResult(intent, requestCode);
	}
	
	private void upDateImage(){
		// Checks run in order: tags, then introduction, then posters. The first failure shows a
		// toast and returns before the progress dialog appears.
		s_ActionPublish.posters = imageAdapter.getImages();
		s_ActionPublish.tags = thsv_light_point.getText().toString();
		if (s_ActionPublish.tags == null || s_ActionPublish.tags.equals("")) {
			showToast(this, "亮点不能为空！");
			return;
		}
		if (s_ActionPublish.intro == null || s_ActionPublish.intro.equals("")) {
			showToast(this, "活动介绍为空！");
			return;
		}
		if (s_ActionPublish.posters == null || s_ActionPublish.posters.isEmpty()){
			showToast(this, "请至少上传一张海报！");
			return;
		}
		myProgressDialog.show();
		
		// If the introduction holds image sources, they upload first with isUrl "1". Otherwise
		// introw is the plain intro with no HTML wrapper, and posters upload with isUrl "0".
		if (s_ActionPublish.intro_img != null && !s_ActionPublish.intro_img.isEmpty()) {
			update_type = 1;
            UpdateImageModel model1 = new UpdateImageModel(this, s_ActionPublish.intro_img);
            model1.setIsUrl("1");
            model1.requestServerInfo(this);
		}else if(s_ActionPublish.posters != null && !s_ActionPublish.posters.isEmpty()){
			s_ActionPublish.introw = s_ActionPublish.intro;
			update_type = 2;
			 UpdateImageModel model2 = new UpdateImageModel(this, s_ActionPublish.posters);
			 model2.setIsUrl("0");
			 model2.requestServerInfo(this);
		}else{
			s_ActionPublish.introw = s_ActionPublish.intro;
			reqPublistAction();
		}
	}
	
	private void reqPublistAction(){
		// The user id is set just before the publish request, after every upload has finished.
		s_ActionPublish.uid = UserInfo.getUser_id(this);
		ActionPublishModel model = new ActionPublishModel(this,s_ActionPublish);
		model.requestServerInfo(this);
	}
	
	@Override
	public void onAddImageClick(int position) {
		// Asks the picker for the remaining room. For example, with getCount() of 3 it requests
		// 5-(3-1)=3 pictures.
		picturePopWindow.show(5-(imageAdapter.getCount()-1));
	}

	@Override
	public void onDeleteImageClick(int position, String path) {
		imageAdapter.deleteImage(position);
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		 // Camera result: the thumbnail Bitmap in the "data" extra is saved to a cache file named
		 // after the current milliseconds, and that path is added.
		 if (PicturePopWindow.requestCode == requestCode && resultCode == Activity.RESULT_OK) {
			Bitmap bitmap = (Bitmap) data.getExtras().get("data");
			String path = FileUtil.getImageAcachePath(this, System.currentTimeMillis() + ".jpg");
			FileUtil.saveImage(bitmap, path,this);
			imageAdapter.addImage(path);
		}else if(PicturePopWindow.requestCode == requestCode && PictureActivity.resultCode == resultCode){
			List<String> paths = data.getStringArrayListExtra("path");
			String path = data.getStringExtra("path");
			if (path != null) {
				imageAdapter.addImage(path);
			}else {
				imageAdapter.addImages(paths);
			}
		}else if(ActionPulish3Activity.requestCode == requestCode && ActionIntroduceActivity.resultCode == resultCode){
			s_ActionPublish.intro = data.getStringExtra("content");
			s_ActionPublish.intro_img = getHtmlImageUrlList(s_ActionPublish.intro);
		}
	}

	/**
	 * The first pattern finds each img tag. The second keeps only src values followed directly by
	 * '" alt='. For example, '<img src="/a.jpg" alt="x">' yields "/a.jpg", but a tag without alt
	 * right after the quoted src adds nothing.
	 */
	public List<String> getHtmlImageUrlList(String htmlStr) { 
		String img = ""; 
		List<String> pics = new ArrayList<String>(); 
		Pattern p_image = Pattern.compile("<img.*src\\s*=\\s*(.*?)[^>]*?>", Pattern.CASE_INSENSITIVE); 
		Matcher m_image = p_image.matcher(htmlStr); 
		while (m_image.find()) { 
			img = "," + m_image.group();  
			Matcher m = Pattern.compile("src\\s*=\\s*\"?([^\"]*?)(\" alt=)+").matcher(img); 
			while (m.find()) {  
				pics.add(m.group(1));  
			} 
		}
		return pics;
	}  
	
	/**
	 * Pairs the i-th local path with the i-th returned URL and loops over the returned list's
	 * size. String.replace swaps every occurrence. If either list is null, introw stays the raw
	 * intro with no HTML page around it.
	 */
	public void replaceLcationToNet(){
		List<String> locationImgs = s_ActionPublish.intro_img;
		List<String> newImgs = s_ActionPublish.intro_imgw;
		s_ActionPublish.introw = s_ActionPublish.intro;
		if (locationImgs != null && newImgs != null) {
			int count = newImgs.size();
			for (int i = 0; i < count; i++) {
				String location = locationImgs.get(i);
				String net = newImgs.get(i);
				s_ActionPublish.introw = s_ActionPublish.introw.replace(location, net);
			}
			StringBuffer sb = new StringBuffer();
			sb.append("<!DOCTYPE html>");
			sb.append("<html>");
			sb.append("<head>");
			sb.append("<meta charset=\"utf-8\">");
			sb.append("<meta http-equiv=\"Access-Control-Allow-Origin\" content=\"*\">");
			sb.append("<meta name=\"viewport\" content=\"width=device-width,initial-scale=1,minimum-scale=1,maximum-scale=1,user-scalable=no\" />");
			sb.append("<meta http-equiv=\"content-security-policy\">");
			sb.append("<meta name=\"apple-mobile-web-app-capable\" content=\"yes\">");
			sb.append("<meta name=\"apple-mobile-web-app-status-bar-style\" content=\"black\">");
			sb.append("</head>");
			sb.append("<body>");
			sb.append(s_ActionPublish.introw);
			sb.append("</body>");
			sb.append("</html>");
			s_ActionPublish.introw = sb.toString();
		}
	}

	@Override
	public void paramIllegal(String msg, BaseBean result) {
		// Closing the dialog ends the chain, and the user can press publish again.
		myProgressDialog.dismiss();
		showToast(this, msg);
	}

	@Override
	public void onFailure(int error, String msg,BaseBean result) {
		myProgressDialog.dismiss();
		showToast(this, msg);
	}

	@Override
	public void onSuccess(BaseBean result) {
		// Example trace: intro images and posters present. The type 1 reply rewrites the intro,
		// sets type 2 and uploads posters. The type 2 reply stores posters_json, and since
		// update_type is not 1, publishing starts.
		if (result instanceof R_UpdateImage) {
			R_UpdateImage r_UpdateImage = (R_UpdateImage) result;
			if (update_type == 1) {
				s_ActionPublish.intro_imgw = R_UpdateImage.getImageList(r_UpdateImage.data);
				replaceLcationToNet();
			}else if (update_type == 2) {
				s_ActionPublish.posters_json = R_UpdateImage.getJson(r_UpdateImage.data);
			}
			if (s_ActionPublish.posters == null || s_ActionPublish.posters.isEmpty() || update_type != 1) {
				reqPublistAction();
			}else {
				update_type = 2;
				 UpdateImageModel model2 = new UpdateImageModel(this, s_ActionPublish.posters);
				 model2.setIsUrl("0");
				 model2.requestServerInfo(this);
			}
			
		}else if (result instanceof R_ActionPublish) {
			// On success it returns to MainActivity with currentItem 1. FLAG_ACTIVITY_CLEAR_TOP
			// closes the activities above an existing MainActivity in the task, including these
			// publish screens.
			myProgressDialog.dismiss();
			showToast(this, "活动发布成功,审核中！");
			Intent intent = new Intent();
			intent.putExtra("currentItem", 1);
			intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
			intent.setClass(ActionPulish3Activity.this, MainActivity.class);
			startActivity(intent);
		}
	}
}
