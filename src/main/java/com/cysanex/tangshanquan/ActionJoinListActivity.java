/*
 * Lists the people who joined an activity, page by page, in a pull-to-refresh list. Refresh and
 * load-more both set the page and direction on one shared request object, then send it through
 * ActionJoinPersonListModel. The reply comes back to this activity's callbacks, which stop both
 * list indicators and pass the rows to JoinAdapter along with the reply's direction.
 */
package com.cysanex.tangshanquan;

import android.os.Bundle;
import android.view.View;

import com.cysanex.adapter.JoinAdapter;
import com.cysanex.base.BaseTitleActivity;
import com.cysanex.bean.BaseBean;
import com.cysanex.bean.R_JoinPersonList;
import com.cysanex.bean.S_JoinPersonList;
import com.cysanex.callback.HttpReqCallBack;
import com.cysanex.model.ActionJoinPersonListModel;
import com.cysanex.utils.GlobalTools;
import com.cysanex.view.XListView;

import java.util.ArrayList;

public class ActionJoinListActivity extends BaseTitleActivity implements
		XListView.IXListViewListener,HttpReqCallBack {
	private XListView lv_data;
	private JoinAdapter adapter;
	private String aid;
	private S_JoinPersonList s_JoinPersonList=new S_JoinPersonList();
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.common_xlist);
		setCustomTitle();
		initView();
		initData();
	}

	private void initView() {
		lv_data=(XListView)findViewById(R.id.lv_data);
	}

	private void initData() {
		aid=getIntent().getStringExtra("id");
		img_back.setVisibility(View.VISIBLE);
		txt_tab_title.setText(R.string.action_join_list);
		adapter=new JoinAdapter(this, new ArrayList<>());
		lv_data.setPullLoadEnable(true);
		lv_data.setPullRefreshEnable(true);
		lv_data.setXListViewListener(this);
		lv_data.setAdapter(adapter);
		// Called last, once the listener and adapter are attached to the list.
		lv_data.onFresh();
	}
	private void reqJoinPersonList() {
		s_JoinPersonList.aid=aid;
		ActionJoinPersonListModel actionJoinPersonListModel=new ActionJoinPersonListModel(this,s_JoinPersonList);
		actionJoinPersonListModel.requestServerInfo(this);
	}

	@Override
	public void onRefresh() {
		// Refresh always restarts at page 1, while load-more advances from whatever page the last
		// request used.
		s_JoinPersonList.page=1;
		s_JoinPersonList.direct=GlobalTools.REFRESH;
		reqJoinPersonList();
	}

	@Override
	public void onLoadMore() {
		s_JoinPersonList.page++;
		s_JoinPersonList.direct=GlobalTools.MORE;
		reqJoinPersonList();
	}
	@Override
	public void paramIllegal(String param, BaseBean result) {
		lv_data.stopLoadMore();
		lv_data.stopRefresh();
	}

	@Override
	public void onFailure(int code, String errInfo, BaseBean result) {
		lv_data.stopLoadMore();
		lv_data.stopRefresh();
		// A failed load-more gives its page back, so the next load-more asks for it again.
		if(s_JoinPersonList.direct==GlobalTools.MORE)
			s_JoinPersonList.page--;
	}

	@Override
	public void onSuccess(BaseBean result) {
		lv_data.stopLoadMore();
		lv_data.stopRefresh();
		if(result instanceof R_JoinPersonList){
			R_JoinPersonList r_JoinPersonList=(R_JoinPersonList)result;
			// && binds before ||, so a refresh reply is always handed to the adapter even when its
			// data is empty or null. An empty load-more reply only shows the no-data footer. The
			// direction read here is the one the reply carries, not the request's.
			if(r_JoinPersonList.data!=null&&!r_JoinPersonList.data.isEmpty()||r_JoinPersonList.direct!=GlobalTools.MORE){
				adapter.setData(r_JoinPersonList.data, r_JoinPersonList.direct);
			}else{
				lv_data.setFootText(getString(R.string.xlistview_footer_hint_nodata));
			}
		}
	}
}
