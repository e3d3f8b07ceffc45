/*
 * Lists system messages in a paged, pull-to-refresh list. The list's refresh and load-more
 * callbacks write a direction, a page and a page size of 10 into one shared request object, and
 * reqSysMessage sends it. The HTTP callbacks stop the list's spinners and pass the results to the
 * adapter. Opening the screen also sends a hint broadcast and stores zero as the system-message
 * count.
 */
package com.cysanex.tangshanquan;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import com.cysanex.adapter.SystemMesageAdapter;
import com.cysanex.base.BaseTitleActivity;
import com.cysanex.bean.BaseBean;
import com.cysanex.bean.R_SysMessage;
import com.cysanex.bean.S_SysMessage;
import com.cysanex.bean.UserInfo;
import com.cysanex.callback.HttpReqCallBack;
import com.cysanex.model.SysMessageModel;
import com.cysanex.utils.ConstantTools;
import com.cysanex.utils.GlobalTools;
import com.cysanex.view.XListView;

import java.util.ArrayList;

public class SystemMessageActivity extends BaseTitleActivity implements
		HttpReqCallBack, XListView.IXListViewListener {
	private XListView lv_data;

	/**
	 * Reused for every request, so its page field is the paging cursor that load-more advances
	 * from one call to the next.
	 */
	private S_SysMessage s_SysMessage = new S_SysMessage();
	private SystemMesageAdapter adapter;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.sys_message_list);
		setCustomTitle();
		initView();
		initData();

	}

	private void initView() {
		lv_data = (XListView) findViewById(R.id.lv_data);
	}

	private void initData() {
		img_back.setVisibility(View.VISIBLE);
		txt_tab_title.setText(R.string.system_message);
		adapter = new SystemMesageAdapter(this, new ArrayList<>());
		lv_data.setHeaderBackBg(R.color.bg_color);
		lv_data.setFooterBackBg(R.color.bg_color);
		lv_data.setPullRefreshEnable(true);
		lv_data.setPullLoadEnable(true);
		lv_data.setAdapter(adapter);
		lv_data.setXListViewListener(this);
		// Called only after the adapter and this listener are attached, so any callback it
		// triggers reaches this activity.
		lv_data.onFresh();

		Intent msgIntent = new Intent();
		msgIntent.setAction(GlobalTools.ACTION_HINT_SYS_MESSAGE);
		sendBroadcast(msgIntent);
		ConstantTools.putAcaCheConfig_Int(this,
				GlobalTools.ACTION_SYS_MESSAGE_COUNT, 0);

	}

	private void reqSysMessage() {
		// The user id is read fresh for each request. direct, page and limit must already be set
		// by onRefresh or onLoadMore.
		s_SysMessage.user_id = UserInfo.getUser_id(SystemMessageActivity.this);
		SysMessageModel req = new SysMessageModel(SystemMessageActivity.this,
				s_SysMessage);
		req.requestServerInfo(this);
	}

	@Override
	public void onRefresh() {
		// Turns load-more back on and restarts paging at page 1 with 10 items.
		lv_data.setPullLoadEnable(true);
		s_SysMessage.direct = GlobalTools.REFRESH;
		s_SysMessage.page = 1;
		s_SysMessage.limit = 10;
		reqSysMessage();

	}

	@Override
	public void onLoadMore() {
		s_SysMessage.direct = GlobalTools.MORE;
		// Pages advance one at a time: after a refresh at page 1, the first load-more asks for
		// page 2 and the next one for page 3.
		s_SysMessage.page++;
		s_SysMessage.limit = 10;
		reqSysMessage();
	}

	@Override
	public void paramIllegal(String msg, BaseBean result) {
		// Both spinners are stopped, because the list may be showing either one.
		lv_data.stopRefresh();
		lv_data.stopLoadMore();

	}

	@Override
	public void onFailure(int error, String msg, BaseBean result) {
		lv_data.stopRefresh();
		lv_data.stopLoadMore();
		// A failed load-more gives its page back, so the next load-more asks for it again.
		if (s_SysMessage.direct == GlobalTools.MORE)
			s_SysMessage.page--;
	}

	@Override
	public void onSuccess(BaseBean result) {
		lv_data.stopRefresh();
		lv_data.stopLoadMore();

		if (result instanceof R_SysMessage) {
			R_SysMessage r_SysMessage = (R_SysMessage) result;
			// A null or empty page from a load-more only changes the footer hint and leaves the
			// adapter's data untouched. An empty refresh still reaches setData.
			if ((r_SysMessage.data == null || r_SysMessage.data.isEmpty())
					&& r_SysMessage.direct == GlobalTools.MORE) {
				lv_data.setFootText(getString(R.string.xlistview_footer_hint_nodata));
				return;
			}

			// The direction echoed in the response is passed along with the data.
			adapter.setData(r_SysMessage.data, r_SysMessage.direct);
		}

	}

}
