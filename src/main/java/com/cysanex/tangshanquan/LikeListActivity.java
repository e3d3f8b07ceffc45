/*
 * Shows the paged list of likes for the item whose id and type arrive in the intent.
 * Pull-to-refresh and load-more fill S_LikeList with a direction and a since_id taken from the
 * adapter's first or last row, and LikeListModel sends it. onSuccess then hands the rows and
 * direction to the adapter.
 */
package com.cysanex.tangshanquan;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import com.cysanex.adapter.LikeAdapter;
import com.cysanex.base.BaseTitleActivity;
import com.cysanex.bean.BaseBean;
import com.cysanex.bean.R_LikeList;
import com.cysanex.bean.S_LikeList;
import com.cysanex.callback.HttpReqCallBack;
import com.cysanex.model.LikeListModel;
import com.cysanex.utils.GlobalTools;
import com.cysanex.view.XListView;

import java.util.ArrayList;

/**
 * 
 * 点赞列表
 * 
 */
public class LikeListActivity extends BaseTitleActivity implements HttpReqCallBack , XListView.IXListViewListener{
	private String o_id;
	private String type;
	
	private XListView lv_data;
	private LikeAdapter adapter;
	
	/**
	 * Reused across requests, so each request overwrites direct and since_id rather than building
	 * a fresh object.
	 */
	private S_LikeList s_LikeList=new S_LikeList();
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.common_xlist);
		setCustomTitle();
		initView();
		initData();
	}
	private void initView(){
		lv_data=(XListView) findViewById(R.id.lv_data);
	}
	private void initData(){
		Intent intent=getIntent(); 
		o_id=intent.getStringExtra("id");
		type=intent.getStringExtra("type");
		img_back.setVisibility(View.VISIBLE);
		txt_tab_title.setText(R.string.all_like);
		
		adapter=new LikeAdapter(this, new ArrayList<>());
		
		lv_data.setPullLoadEnable(true);
		lv_data.setPullRefreshEnable(true);
		lv_data.setXListViewListener(this);
		lv_data.setAdapter(adapter);
		lv_data.onFresh();
		
	}
	private void reqLikeList(){
		s_LikeList.o_id=o_id;
		s_LikeList.type=type;
		LikeListModel model=new LikeListModel(this,s_LikeList);
		model.requestServerInfo(this);
	}
	
	@Override
	public void onRefresh() {
		// An empty adapter asks for the first page; otherwise the request fetches items newer than
		// the first row's id.
		if(adapter.getCount()>0){
			s_LikeList.direct=GlobalTools.REFRESH;
		}else{
			s_LikeList.direct=GlobalTools.FIREST;
		}
		s_LikeList.since_id=adapter.getItem(0).id;
		s_LikeList.o_id=o_id;
		reqLikeList();
	}
	@Override
	public void onLoadMore() {
		s_LikeList.direct=GlobalTools.MORE;
		// Load-more anchors on the last row's id so the server returns the items after it.
		s_LikeList.since_id=adapter.getItem(adapter.getCount()-1).id;
		reqLikeList();
	}
	@Override
	public void paramIllegal(String msg, BaseBean result) {
		// Both stop calls are made on every outcome since either a refresh or a load-more may be
		// in flight.
		lv_data.stopLoadMore();
		lv_data.stopRefresh();
	}

	@Override
	public void onFailure(int error, String msg, BaseBean result) {
		lv_data.stopLoadMore();
		lv_data.stopRefresh();
	}

	@Override
	public void onSuccess(BaseBean result) {
		lv_data.stopLoadMore();
		lv_data.stopRefresh();
		if(result instanceof R_LikeList){
			R_LikeList r_LikeList=(R_LikeList) result;
			// An empty load-more page means the end of the list, so the footer shows the no-data
			// hint and the adapter is left untouched; an empty first page or refresh still goes to
			// setData.
			if((r_LikeList.data==null || r_LikeList.data.isEmpty()) && r_LikeList.direct == GlobalTools.MORE ){
				lv_data.setFootText(getString(R.string.xlistview_footer_hint_nodata));
			}else{
				adapter.setData(r_LikeList.data, r_LikeList.direct);
			}
		}
	}

	
}
