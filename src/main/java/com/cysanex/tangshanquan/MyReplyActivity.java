/*
 * Lists replies to the user in a pull-to-refresh list, paging through one shared request object
 * whose page and direct are set by onRefresh and onLoadMore. Opening the screen also broadcasts
 * ACTION_HINT_MESSAGE and stores a message count of 0 in config.
 */
package com.cysanex.tangshanquan;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import com.cysanex.adapter.MyReplyAdapter;
import com.cysanex.base.BaseTitleActivity;
import com.cysanex.bean.BaseBean;
import com.cysanex.bean.R_MyReply;
import com.cysanex.bean.S_MyReply;
import com.cysanex.bean.UserInfo;
import com.cysanex.callback.HttpReqCallBack;
import com.cysanex.model.MyReplyModel;
import com.cysanex.utils.ConstantTools;
import com.cysanex.utils.GlobalTools;
import com.cysanex.view.XListView;

import java.util.ArrayList;

public class MyReplyActivity extends BaseTitleActivity implements XListView.IXListViewListener, HttpReqCallBack {
	private XListView lv_data;
	private MyReplyAdapter adapter;
	/**
	 * Shared by every request; reqMyReply refreshes uid from the stored user id each time.
	 */
	private S_MyReply s_MyReply = new S_MyReply();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.common_xlist);
		setCustomTitle();
		initView();
		initData();
	}

	private void initView() {
		lv_data = (XListView) findViewById(R.id.lv_data);
	}

	private void initData() {
		img_back.setVisibility(View.VISIBLE);
		txt_tab_title.setText(R.string.my_reply);
		adapter = new MyReplyAdapter(this, new ArrayList<>());
		lv_data.setPullLoadEnable(true);
		lv_data.setPullRefreshEnable(true);
		lv_data.setXListViewListener(this);
		lv_data.setAdapter(adapter);
		lv_data.onFresh();
		// The broadcast is sent as soon as the screen is built, before any reply has loaded,
		// together with resetting the stored message count to 0.
		Intent msgIntent = new Intent();
		msgIntent.setAction(GlobalTools.ACTION_HINT_MESSAGE);
		sendBroadcast(msgIntent);
		ConstantTools.putAcaCheConfig_Int(this, GlobalTools.ACTION_MESSAGE_COUNT, 0);
	}

	private void reqMyReply() {
		s_MyReply.uid = UserInfo.getUser_id(this);
		MyReplyModel model = new MyReplyModel(this, s_MyReply);
		model.requestServerInfo(this);
	}

	@Override
	public void paramIllegal(String msg, BaseBean result) {
		lv_data.stopLoadMore();
		lv_data.stopRefresh();
	}

	@Override
	public void onFailure(int error, String msg, BaseBean result) {
		lv_data.stopLoadMore();
		lv_data.stopRefresh();
		// A failed load-more gives its page back, so the next load-more asks for it again.
		if (s_MyReply.direct == GlobalTools.MORE)
			s_MyReply.page--;
	}

	@Override
	public void onSuccess(BaseBean result) {
		lv_data.stopLoadMore();
		lv_data.stopRefresh();
		if (result instanceof R_MyReply) {
			R_MyReply r_MyReply = (R_MyReply) result;
			// && binds before ||: rows go to the adapter when data is non-empty or the request was
			// not a load-more. A load-more with null or empty data only sets the no-data footer
			// text, while a refresh returning an empty list still calls setData.
			if (r_MyReply.data != null && !r_MyReply.data.isEmpty() || r_MyReply.direct != GlobalTools.MORE) {
				adapter.setData(r_MyReply.data, r_MyReply.direct);
			} else {
				lv_data.setFootText(getString(R.string.xlistview_footer_hint_nodata));
			}
		}
	}

	@Override
	public void onRefresh() {
		lv_data.setPullLoadEnable(true);
		s_MyReply.direct = GlobalTools.REFRESH;
		// A refresh restarts at page 1, while load-more increments from the last page that loaded.
		s_MyReply.page = 1;
		reqMyReply();
	}

	@Override
	public void onLoadMore() {
		s_MyReply.direct = GlobalTools.MORE;
		// The page is raised before the request; onFailure lowers it again if this load-more
		// fails.
		s_MyReply.page++;
		reqMyReply();
	}
}
