package com.cysanex.fragment;

import android.annotation.SuppressLint;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.cysanex.adapter.HotPointAdapter;
import com.cysanex.base.BaseFragment;
import com.cysanex.bean.BaseBean;
import com.cysanex.bean.R_HotPointList;
import com.cysanex.bean.R_NewHotPointCount;
import com.cysanex.bean.S_HotPointList;
import com.cysanex.callback.HttpReqCallBack;
import com.cysanex.model.HotPointListModel;
import com.cysanex.model.NewHotPointCountModel;
import com.cysanex.tangshanquan.R;
import com.cysanex.utils.ConstantTools;
import com.cysanex.utils.GlobalTools;
import com.cysanex.view.XListView;

import java.util.ArrayList;

@SuppressLint("ValidFragment")
public class HotPointFragment extends BaseFragment implements XListView.IXListViewListener, HttpReqCallBack {
    private TextView txt_tab_title;
    private XListView lv_data;
    private HotPointAdapter hotPointAdapter;
    private OnJPushReceiveBroad onJPushReceiveBroad;
    private S_HotPointList s_HotPointList = new S_HotPointList();

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.hot_point_list, container, false);
        initView(view);
        initData();
        initBroadcast();
        return view;
    }

    /**
     * Becoming the visible tab counts as reading the hot points. The hint is broadcast and the
     * stored unread count is reset to 0.
     */
    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        if (isVisibleToUser && getActivity() != null) {
            Intent msgIntent = new Intent();
            msgIntent.setAction(GlobalTools.ACTION_POINT_HINT_MESSAGE);
            getActivity().sendBroadcast(msgIntent);
            ConstantTools.putAcaCheConfig_Int(getActivity(), GlobalTools.ACTION__POINT_MESSAGE_COUNT, 0);
        }
    }

    private void initView(View view) {
        txt_tab_title = (TextView) view.findViewById(R.id.txt_tab_title);
        lv_data = (XListView) view.findViewById(R.id.lv_data);
    }

    private void initData() {
        txt_tab_title.setText(R.string.hot_point);
        hotPointAdapter = new HotPointAdapter(getActivity(), new ArrayList<R_HotPointList.HotPoint>());
        lv_data.setPullRefreshEnable(true);
        // Loading more is disabled, so onLoadMore stays empty.
        lv_data.setPullLoadEnable(false);
        lv_data.setAdapter(hotPointAdapter);
        lv_data.setXListViewListener(this);
        lv_data.setBackgroundResource(R.color.bg_color);
        lv_data.onFresh();
    }

    private void initBroadcast() {
        IntentFilter filter = new IntentFilter();
        // Priority 99 orders this receiver for ordered broadcasts of the same action.
        filter.setPriority(99);
        filter.addAction(GlobalTools.PUSH_HOT_POINT);
        onJPushReceiveBroad = new OnJPushReceiveBroad();
        // This is registered each time the view is created and unregistered in onDestroyView. Keep
        // the two calls paired.
        getActivity().registerReceiver(onJPushReceiveBroad, filter);
    }

    @Override
    public void onDestroyView() {
        getActivity().unregisterReceiver(onJPushReceiveBroad);
        super.onDestroyView();
    }

    public class OnJPushReceiveBroad extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            // A push triggers two requests: the new-item count, anchored at the current list, and
            // a full reload from since_id "0".
            reqNewHotPointCount();
            s_HotPointList.direct = GlobalTools.FIREST;
            s_HotPointList.since_id = "0";
            reqHotPointList();
        }
    }

    private void reqHotPointList() {
        HotPointListModel model = new HotPointListModel(getActivity(), s_HotPointList);
        model.requestServerInfo(this);
    }

    private void reqNewHotPointCount() {
        // "0" is sent when the list is empty. Otherwise the last row's sinceid is the anchor.
        String sinceid = "0";
        int count = hotPointAdapter.getCount();
        if (count > 0) {
            R_HotPointList.HotPoint hotPoint = hotPointAdapter.getItem(hotPointAdapter.getCount() - 1);
            sinceid = hotPoint.sinceid;
        }
        NewHotPointCountModel model = new NewHotPointCountModel(getActivity(), sinceid);
        model.requestServerInfo(this);
    }

    @Override
    public void onStop() {
        // Only a non-empty list is cached, so an empty adapter never overwrites a stored list.
        if (hotPointAdapter.getHotPoints() != null && !hotPointAdapter.getHotPoints().isEmpty()) {
            R_HotPointList.putCache(getActivity(), hotPointAdapter.getHotPoints());
        }
        super.onStop();
    }

    @Override
    public void onLoadMore() {
    }

    @Override
    public void onRefresh() {
        // An empty list loads from scratch. Otherwise the request uses direction MORE anchored at
        // the first row's sinceid.
        if (hotPointAdapter.getCount() == 0) {
            s_HotPointList.direct = GlobalTools.FIREST;
            s_HotPointList.since_id = "0";
        } else {
            s_HotPointList.direct = GlobalTools.MORE;
            s_HotPointList.since_id = hotPointAdapter.getItem(0).sinceid;
        }
        reqHotPointList();
    }

    @Override
    public void paramIllegal(String msg, BaseBean result) {
        lv_data.stopRefresh();
        lv_data.stopLoadMore();
        // The cached list is shown only when nothing is on screen, so failures keep existing rows.
        if (hotPointAdapter.getCount() == 0) {
            hotPointAdapter.setData(R_HotPointList.getCache(getActivity()), GlobalTools.FIREST);
        }
    }

    @Override
    public void onFailure(int error, String msg, BaseBean result) {
        lv_data.stopRefresh();
        lv_data.stopLoadMore();
        if (hotPointAdapter.getCount() == 0) {
            hotPointAdapter.setData(R_HotPointList.getCache(getActivity()), GlobalTools.FIREST);
        }
    }

    @Override
    public void onSuccess(BaseBean result) {
        lv_data.stopRefresh();
        lv_data.stopLoadMore();
        // Both the list request and the count request report here, and the result type tells them
        // apart.
        if (result instanceof R_HotPointList) {
            R_HotPointList r_HotPointList = (R_HotPointList) result;
            hotPointAdapter.setData(r_HotPointList.data, r_HotPointList.direct);
            if (r_HotPointList.direct == GlobalTools.FIREST) {
                // After a first load the list jumps to its last row. A count of 0 gives -1 and is
                // skipped.
                int position = lv_data.getCount() - 1;
                if (position >= 0) {
                    lv_data.setSelection(position);
                }
            }
        } else if (result instanceof R_NewHotPointCount) {
            R_NewHotPointCount r_NewHotPointCount = (R_NewHotPointCount) result;
            if (r_NewHotPointCount.data != null && r_NewHotPointCount.data.num > 0) {
                int old_count = ConstantTools.getAcaCheConfig_Int(getActivity(),
                        "point_message_count", 0);
                // New items add to the stored unread count. For example, a stored 3 plus 2 new
                // gives 5, which is saved and broadcast.
                int count = r_NewHotPointCount.data.num + old_count;
                ConstantTools.putAcaCheConfig_Int(getActivity(),
                        "point_message_count", count);
                Intent msgIntent = new Intent();
                msgIntent.putExtra(GlobalTools.ACTION__POINT_MESSAGE_COUNT, count);
                msgIntent.setAction(GlobalTools.ACTION_POINT_SHOW_MESSAGE);
                getActivity().sendBroadcast(msgIntent);
            }
        }
    }

}
