/*
 * Shows topics in an XListView that supports pull-to-refresh and paging, and fills it from
 * DynamicTopicListModel. One request object, s_ActionTopictList, lives as long as the fragment and
 * holds the page number and direction. onRefresh and onLoadMore set these values and then send a
 * request through a new model, with this fragment as the callback. Every callback stops both list
 * spinners first. A failed load-more rolls the page back, and a successful result goes to the
 * adapter with its own direction.
 */
package com.cysanex.fragment;

import android.annotation.SuppressLint;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.cysanex.adapter.ActionTopicAdapter;
import com.cysanex.base.BaseFragment;
import com.cysanex.bean.BaseBean;
import com.cysanex.bean.R_ActionTopicList;
import com.cysanex.bean.S_ActionTopictList;
import com.cysanex.callback.HttpReqCallBack;
import com.cysanex.model.DynamicTopicListModel;
import com.cysanex.tangshanquan.R;
import com.cysanex.utils.GlobalTools;
import com.cysanex.view.XListView;

import java.util.ArrayList;

import org.jetbrains.annotations.Nullable;

@SuppressLint("ValidFragment")
public class TopicFragment extends BaseFragment implements XListView.IXListViewListener,HttpReqCallBack{
	private XListView lv_data;

	private ActionTopicAdapter adapter;
	/**
	 * Every request shares this object, so the page count carries over between load-more calls. It
	 * is created when the field is initialised, so it is never null.
	 */
	private S_ActionTopictList s_ActionTopictList = new S_ActionTopictList();

	@Nullable
	@Override
	public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.action_topic_list, container, false);
		initView(view);
		// initData uses lv_data, so initView must run first.
		initData();
		return view;
	}

	private void initView(View view){
		lv_data = (XListView) view.findViewById(R.id.lv_data);
	}

	private void initData(){
		adapter = new ActionTopicAdapter(getActivity(),new ArrayList<>());
		lv_data.setPullRefreshEnable(true);
		lv_data.setPullLoadEnable(true);
		lv_data.setXListViewListener(this);
		lv_data.setAdapter(adapter);
		lv_data.onFresh();//主动刷新一次,将数据同步到界面上
	}

	private void reqActionTopic(){
		// Each request gets a new model, and that model reads the shared request object when it
		// sends.
		DynamicTopicListModel model = new DynamicTopicListModel(getActivity(),s_ActionTopictList);
		model.requestServerInfo(TopicFragment.this);
	}

	@Override
	public void onRefresh() {
		// Loading more is switched back on at every refresh. The page resets to 1, so the next
		// load-more asks for page 2.
		lv_data.setPullLoadEnable(true);
		s_ActionTopictList.direct = GlobalTools.REFRESH;
		s_ActionTopictList.page = 1;
		reqActionTopic();
	}

	@Override
	public void onStop() {
		super.onStop();
	}

	@Override
	public void onLoadMore() {
		// The page is raised before sending, e.g. from 2 to 3. The rollback in onFailure checks
		// that direct is MORE, so these two assignments must stay together.
		s_ActionTopictList.page+=1;
		s_ActionTopictList.direct = GlobalTools.MORE;
		reqActionTopic();
	}

	@Override
	public void paramIllegal(String message, BaseBean result) {
		lv_data.stopRefresh();
		lv_data.stopLoadMore();
	}

	@Override
	public void onFailure(int errorNo, String strMsg, BaseBean result) {
		lv_data.stopRefresh();
		lv_data.stopLoadMore();
		// A failed load-more gives its page back, so the next load-more asks for it again.
		if (s_ActionTopictList.direct == GlobalTools.MORE) {
			s_ActionTopictList.page-=1;
		}
	}

	@Override
	public void onSuccess(BaseBean result) {
		lv_data.stopRefresh();
		lv_data.stopLoadMore();
		// A result of any other type is ignored once the spinners have stopped.
		if(result instanceof R_ActionTopicList) {
			R_ActionTopicList r_ActionTopicList = (R_ActionTopicList)result;
			// && binds tighter than ||, so this reads as (non-empty data) or (not a load-more). A
			// refresh always reaches setData, even with null or empty data. A load-more with no
			// items leaves the list unchanged and shows the no-data footer text instead.
			if(r_ActionTopicList.data != null && !r_ActionTopicList.data.isEmpty() || r_ActionTopicList.direct != GlobalTools.MORE){
				adapter.setData(r_ActionTopicList.data, r_ActionTopicList.direct);
			}else {
				lv_data.setFootText(getString(R.string.xlistview_footer_hint_nodata));
			}
		}
	}
}
