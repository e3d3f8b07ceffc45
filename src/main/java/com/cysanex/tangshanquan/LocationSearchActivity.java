/*
 * Lets the user pick a place from map suggestions and returns it to the caller. On creation it
 * starts the application-wide LocationListener; the first fix stores the address and coordinates
 * and stops it. Each text change clears the list and runs a suggestion search near those
 * coordinates, the listener fills the adapter, and tapping a row returns it via setResult.
 */
package com.cysanex.tangshanquan;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;

import com.baidu.mapapi.model.LatLng;
import com.baidu.mapapi.search.sug.OnGetSuggestionResultListener;
import com.baidu.mapapi.search.sug.SuggestionResult;
import com.baidu.mapapi.search.sug.SuggestionSearch;
import com.baidu.mapapi.search.sug.SuggestionSearchOption;
import com.cysanex.adapter.LocationAdapter;
import com.cysanex.base.BaseApplication;
import com.cysanex.base.BaseTitleActivity;
import com.cysanex.utils.LocationListener;
import com.cysanex.view.EditTextClear;
import com.cysanex.view.XListView;

import java.util.ArrayList;
import java.util.List;

/**
 * 
 * 搜索地址
 * 
 */
public class LocationSearchActivity extends BaseTitleActivity implements LocationListener.OnLocationListener , XListView.IXListViewListener , EditTextClear.OnTextChangedListener , LocationAdapter.OnLocationClickListener{
	/**
	 * Passed to setResult, so the caller compares the result code with this value to recognise a
	 * picked location.
	 */
	public static int resultCode=10006;
	private EditTextClear et_search;
	private View headerView ; 
	private XListView lv_data;
	private LocationAdapter adapter;
	/**
	 * Stay 0 until the first location fix, so searches made before it are centred on 0,0.
	 */
	private double latitude;
	private double longitude;
	private LocationListener locationListener;
	private String address = "";
	SuggestionSearch mSuggestionSearch ;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.common_xlist);
		setCustomTitle();
		initView();
		initData();
	}
	
	@Override
	protected void onDestroy() {
		mSuggestionSearch.destroy();
		// Leaving before the first fix stops the shared location and lets go of this screen.
		locationListener.stop();
		locationListener.setOnlocationListener(null);
		super.onDestroy();
	}

	private void initView(){
		lv_data=(XListView) findViewById(R.id.lv_data);
		lv_data.setFooterDividersEnabled(true);
		// The search box lives in a header view, so it scrolls together with the results.
		headerView = LayoutInflater.from(this).inflate(R.layout.location_search, null);
		et_search =(EditTextClear) headerView.findViewById(R.id.et_search);
	}
	private void initData(){
		img_back.setVisibility(View.VISIBLE);
		txt_tab_title.setText(R.string.location);
		et_search.setOnTextChangedListener(this);
		adapter=new LocationAdapter(this, new ArrayList<SuggestionResult.SuggestionInfo>());
		adapter.setOnLocationClickListener(this);
		
		lv_data.addHeaderView(headerView);
		lv_data.setPullRefreshEnable(false);
		lv_data.setPullLoadEnable(false);
		lv_data.setXListViewListener(this);
		lv_data.setAdapter(adapter);
		
		mSuggestionSearch =  SuggestionSearch.newInstance();
		
		// 打开定位
		locationListener= ((BaseApplication)getApplication()).locationListener;
		locationListener.setOnlocationListener(this);
		locationListener.start();
	}
	
	
	
	/**
	 * 获取位置
	 * 
	 */
	private void sugguestSearch(){
		mSuggestionSearch.setOnGetSuggestionResultListener(listener);
		String content =et_search.getText().toString();
		// With an empty box the current address serves as both keyword and city, giving places
		// near the user; typed text is searched with no city limit.
		if(content == null ||  content.equals("")){
			mSuggestionSearch.requestSuggestion((new SuggestionSearchOption()).keyword(address).location(new LatLng(latitude, longitude)).city(address));
		}else{
			mSuggestionSearch.requestSuggestion((new SuggestionSearchOption()).keyword(et_search.getText().toString()).location(new LatLng(latitude, longitude)).city(""));
		}
	}
	OnGetSuggestionResultListener listener = new OnGetSuggestionResultListener() {
		@Override
		public void onGetSuggestionResult(SuggestionResult res) {
			// A null result or one with no suggestions leaves the current rows as they are.
			if (res == null || res.getAllSuggestions() == null) {
				return;
			}else{
				List<SuggestionResult.SuggestionInfo>  suggestionInfos= res.getAllSuggestions() ;
				adapter.setData(suggestionInfos);
			}
		}
	};
	@Override
	public void OnLocation(String province, String city, String district,String addr, double latitude, double longitude) {
		address = addr ;
		this.latitude = latitude ;
		this.longitude = longitude ;
		locationListener.stop();
	}
	@Override
	public void onRefresh() {// 刷新
	}
	@Override
	public void onLoadMore() {// 加载更多
		sugguestSearch();
	}
	@Override
	public void onTextChangedListener() {
		// Clearing first drops results for the previous text before the new ones arrive.
		adapter.clear(); 
		sugguestSearch();
	}
	@Override
	public void onLocationClick(SuggestionResult.SuggestionInfo poiInfo) {
		Intent intent=new Intent();
		// The chosen SuggestionInfo goes back under the "poiInfo" extra.
		intent.putExtra("poiInfo", poiInfo);
		setResult(resultCode, intent);
		finish();
	}


}
