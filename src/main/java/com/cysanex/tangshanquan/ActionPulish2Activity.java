/*
 * Second step of publishing an activity: sets the fee and the venue, then passes the request
 * object from the previous step on to the third step. The venue starts from the shared location
 * listener's first fix and can be replaced by a place chosen in LocationSearchActivity. A chosen
 * place without coordinates is geocoded by city and name. Every source of a point writes latitude,
 * longitude and address and redraws the single map marker. The next step reads the toggle, fee,
 * pay buttons and venue into the object, checks the fee range and a non-empty address, and only
 * then starts ActionPulish3Activity.
 */
package com.cysanex.tangshanquan;

import android.content.Intent;
import android.os.Bundle;
import android.text.InputType;
import android.view.View;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;
import android.widget.ToggleButton;

import com.baidu.mapapi.map.BaiduMap;
import com.baidu.mapapi.map.BitmapDescriptor;
import com.baidu.mapapi.map.BitmapDescriptorFactory;
import com.baidu.mapapi.map.MapStatus;
import com.baidu.mapapi.map.MapStatusUpdate;
import com.baidu.mapapi.map.MapStatusUpdateFactory;
import com.baidu.mapapi.map.MapView;
import com.baidu.mapapi.map.MarkerOptions;
import com.baidu.mapapi.map.OverlayOptions;
import com.baidu.mapapi.model.LatLng;
import com.baidu.mapapi.search.geocode.GeoCodeOption;
import com.baidu.mapapi.search.geocode.GeoCodeResult;
import com.baidu.mapapi.search.geocode.GeoCoder;
import com.baidu.mapapi.search.geocode.OnGetGeoCoderResultListener;
import com.baidu.mapapi.search.geocode.ReverseGeoCodeResult;
import com.baidu.mapapi.search.sug.SuggestionResult;
import com.cysanex.base.BaseApplication;
import com.cysanex.base.BaseTitleActivity;
import com.cysanex.bean.S_ActionPublish;
import com.cysanex.utils.LocationListener;

public class ActionPulish2Activity extends BaseTitleActivity implements View.OnClickListener,LocationListener.OnLocationListener,OnGetGeoCoderResultListener{
	private LocationListener locationListener;
	private ToggleButton tb_expense;
	private EditText et_money;
	private LinearLayout ll_action_address;
	private RadioGroup rg_pay;
	private RadioButton rb_online_pay,rb_offline_pay;
	private TextView  tv_action_address,tv_prev_step,tv_next_step;
	/**
	 * Request code for the place search; onActivityResult only acts when it comes back with
	 * LocationSearchActivity's result code.
	 */
	private static int requestCode=10007;
	private MapView mMapView;
	private BaiduMap mBaiduMap;
	private S_ActionPublish s_ActionPublish=new S_ActionPublish();
	/**
	 * Both stay 0 until a fix or a chosen place sets them; a cleared choice sets both to -1.
	 */
	private double latitude,longitude;
	private String address;
	GeoCoder mSearch = null;
	/**
	 * The last chosen place, kept so that a later geocode reply can store its point on it.
	 */
	SuggestionResult.SuggestionInfo poiInfo;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.action_pulish2);
		setCustomTitle();
		initView();
		initData();
	}

	private void initView() {
		tb_expense=(ToggleButton)findViewById(R.id.tb_expense);
		et_money=(EditText)findViewById(R.id.et_money);
		ll_action_address=(LinearLayout)findViewById(R.id.ll_action_address);
		rg_pay=(RadioGroup)findViewById(R.id.rg_pay);
		rb_online_pay=(RadioButton)findViewById(R.id.rb_online_pay);
		rb_offline_pay=(RadioButton)findViewById(R.id.rb_offline_pay);
		tv_action_address=(TextView)findViewById(R.id.tv_action_address);
		tv_prev_step=(TextView)findViewById(R.id.tv_prev_step);
		tv_next_step=(TextView)findViewById(R.id.tv_next_step);
	}

	private void initData() {
		// Replaces the empty object created at the field with the one built by the previous step,
		// so the fields set here add to it.
		s_ActionPublish=(S_ActionPublish)getIntent().getSerializableExtra("actionpublish");
		img_back.setVisibility(View.VISIBLE);
		txt_tab_title.setText(R.string.publish_action);
		mMapView = (MapView) findViewById(R.id.bmapView);
		mBaiduMap = mMapView.getMap();
		mMapView.showScaleControl(false);
		//初始化搜索模块，注册事件监听  
        mSearch = GeoCoder.newInstance();  
        mSearch.setOnGetGeoCodeResultListener(this); 
        tv_prev_step.setOnClickListener(this);
        tv_next_step.setOnClickListener(this);
        ll_action_address.setOnClickListener(this);
        // The location listener belongs to the application and is shared. This page registers
        // itself and starts it, and OnLocation stops it after the first fix.
        locationListener= ((BaseApplication)(getApplication())).locationListener;
        locationListener.setOnlocationListener(this);
        locationListener.start();
        tb_expense.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
				// Paid: the fee input and pay buttons are enabled, the fee is cleared and online
				// pay is preselected. Free: both are greyed, the fee is cleared and neither button
				// is checked, so pay_type is sent as "0".
				if(isChecked){
					rb_online_pay.setTextColor(getResources().getColor(R.color.text_black));
					rb_offline_pay.setTextColor(getResources().getColor(R.color.text_black));
					et_money.setTextColor(getResources().getColor(R.color.text_black));
					et_money.setClickable(true);
					et_money.setInputType(InputType.TYPE_CLASS_NUMBER|InputType.TYPE_NUMBER_FLAG_DECIMAL);
					et_money.setText("");
					rb_offline_pay.setChecked(false);
					rb_online_pay.setChecked(true);
					rb_online_pay.setClickable(true);
					rb_offline_pay.setClickable(true);
					rb_online_pay.setFocusable(true);
					rb_offline_pay.setFocusable(true);
				}else{
					rb_online_pay.setTextColor(getResources().getColor(R.color.text_meta));
					rb_offline_pay.setTextColor(getResources().getColor(R.color.text_meta));
					et_money.setTextColor(getResources().getColor(R.color.text_meta));
					et_money.setClickable(false);
					et_money.setInputType(InputType.TYPE_NULL);
					et_money.setText("");
					rb_online_pay.setClickable(false);
					rb_offline_pay.setClickable(false);
					rb_online_pay.setChecked(false);
					rb_offline_pay.setChecked(false);
				}
			}
		});
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.tv_prev_step:
			loadToPrevStep();
			break;
		case R.id.tv_next_step:
			loadToNextStep();
			break;
		case R.id.ll_action_address:
			loadToActionAddress();
			break;
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		if (ActionPulish2Activity.requestCode == requestCode
				&& resultCode == LocationSearchActivity.resultCode) {
			poiInfo = data.getParcelableExtra("poiInfo");
			if(poiInfo!=null){
				// The address is city, district and name run together without separators; the same
				// text is both shown and stored.
				tv_action_address.setText(poiInfo.city+poiInfo.district+poiInfo.key);
				address=poiInfo.city+poiInfo.district+poiInfo.key;
				// A place without a point is looked up by the geocoder, and onGetGeoCodeResult
				// fills in the coordinates later. Until then the previous latitude and longitude
				// stay.
				if(poiInfo.pt==null){
					mSearch.geocode(new GeoCodeOption().city(poiInfo.city).address(poiInfo.key));
				}else{
					latitude=poiInfo.pt.latitude;
					longitude=poiInfo.pt.longitude;
					addPoint(poiInfo.pt.latitude, poiInfo.pt.longitude);
				}
			}else{
				// Returning without a place clears the venue, which blocks the next step at the
				// empty-address check.
				latitude=-1;
				longitude=-1;
				tv_action_address.setText("");
				address="";
			}
		}
		super.onActivityResult(requestCode, resultCode, data);
	}
	/**
	 * 加载到活动地址
	 */
	private void loadToActionAddress() {
		Intent intent=new Intent();
		intent.setClass(this, LocationSearchActivity.class);
		startActivityForResult(intent, requestCode);
	}
	/**
	 * 加载到下一步
	 */
	private void loadToNextStep() {
		// Fields are copied before the checks, so a rejected attempt still leaves them on the
		// object.
		s_ActionPublish.need_pay=tb_expense.isChecked()?"1":"0";
		s_ActionPublish.price=et_money.getText().toString();
		s_ActionPublish.pay_type=rb_online_pay.isChecked()?"1":"0";
		s_ActionPublish.lat=latitude;
		s_ActionPublish.log=longitude;
		s_ActionPublish.address=address;
		// Only a paid activity checks the fee. Empty input becomes "0", and any value outside 0.1
		// to 5000 (for example 0.05 or 5000.5) stops here with a toast, while 12.5 passes.
		if(tb_expense.isChecked()){
			String content=et_money.getText().toString();
			if(content==null||content.equals("")){
				content="0";
			}
			Double money;
			try {
				money=Double.parseDouble(content);
			} catch (NumberFormatException e) {
				money=0d;// 不是数（如只有小数点）：按费用不在范围内提示
			}
			if(money<0.1||money>5000){
				showToast(this, "活动费用请介于0.1~5000元之间！");
				return;
			}
		}
		if(address==null||address.equals("")){
			showToast(this, "活动地址不能为空！");
		}else{
			Intent intent=new Intent();
			intent.putExtra("actionpublish", s_ActionPublish);
			intent.setClass(this, ActionPulish3Activity.class);
			startActivity(intent);
		}
	}
	/**
	 * 加载到上一步
	 */
	private void loadToPrevStep() {
		finish();
	}
	/*
	 * 添加一个点
	 */
	private void addPoint(double lantitude,double longitude){
		// Clearing first keeps a single marker on the map; the camera then centres on the point at
		// zoom 12.
		mBaiduMap.clear();
		LatLng point = new LatLng(lantitude, longitude);
		//构建Marker图标
		BitmapDescriptor bitmap = BitmapDescriptorFactory
		    .fromResource(R.mipmap.map_location);
		//构建MarkerOption，用于在地图上添加Marker
		OverlayOptions option = new MarkerOptions()
		    .position(point)
		    .icon(bitmap);
		//在地图上添加Marker，并显示
		mBaiduMap.addOverlay(option);
		MapStatus mMapStatus = new MapStatus.Builder()
        .target(point)
        .zoom(12)
        .build();
		MapStatusUpdate mMapStatusUpdate = MapStatusUpdateFactory.newMapStatus(mMapStatus);
		mBaiduMap.setMapStatus(mMapStatusUpdate);
	}
	@Override
	public void OnLocation(String province, String city, String district,
			String addr, double latitude, double longitude) {
		// The stored address keeps any commas from the location parts; only the shown text has
		// them removed.
		address=province+city+district+addr;
		this.latitude=latitude;
		this.longitude=longitude;
		addPoint(latitude, longitude);
		tv_action_address.setText(address.replaceAll(",", ""));
		// The listener is stopped once the first fix has filled in the venue.
		locationListener.stop();
	}

	@Override
	protected void onDestroy() {
		// 定位也停下并放开回调，首次定位前离开时，之后的定位不再回到这里；检索也放开本页
		locationListener.stop();
		locationListener.setOnlocationListener(null);
		mSearch.destroy();
		super.onDestroy();
	}

	@Override
	public void onGetGeoCodeResult(GeoCodeResult result) {
		if(result!=null){
			LatLng latLng = result.getLocation();
			if(latLng!=null){
				    // The point is stored on the last chosen place as well as in latitude and
				    // longitude; a reply without a location changes nothing.
				    poiInfo.pt=latLng;
					latitude=poiInfo.pt.latitude;
					longitude=poiInfo.pt.longitude;
					addPoint(poiInfo.pt.latitude, poiInfo.pt.longitude);
			}
		}
	}

	@Override
	public void onGetReverseGeoCodeResult(ReverseGeoCodeResult result) {
		if(result!=null){
			LatLng latLng = result.getLocation();
			if(latLng!=null){
				    // Handled the same way as a forward geocode result.
				    poiInfo.pt=latLng;
					latitude=poiInfo.pt.latitude;
					longitude=poiInfo.pt.longitude;
					addPoint(poiInfo.pt.latitude, poiInfo.pt.longitude);
			}
		}
	}
}
