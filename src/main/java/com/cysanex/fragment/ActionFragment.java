/*
 * Shows a paged list of actions with pull-to-refresh and load-more, and opens the action-type
 * screen or, for a logged-in user, the publish screen. Refresh and load-more edit one shared
 * request object (direct and page) and send it through ActionListModel, whose results come back to
 * the three HttpReqCallBack methods. When a request fails or is rejected and nothing is on screen,
 * the list falls back to the cached actions, and onStop saves the current list into that cache.
 */
package com.cysanex.fragment;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.cysanex.adapter.ActionAdapter;
import com.cysanex.base.BaseFragment;
import com.cysanex.bean.BaseBean;
import com.cysanex.bean.R_ActionList;
import com.cysanex.bean.S_ActionList;
import com.cysanex.bean.UserInfo;
import com.cysanex.callback.HttpReqCallBack;
import com.cysanex.model.ActionListModel;
import com.cysanex.tangshanquan.ActionPulishActivity;
import com.cysanex.tangshanquan.ActionTypeActivity;
import com.cysanex.tangshanquan.R;
import com.cysanex.utils.ConstantTools;
import com.cysanex.utils.DialogUtil;
import com.cysanex.utils.GlobalTools;
import com.cysanex.view.XListView;

import java.util.ArrayList;

@SuppressLint("ValidFragment")
public class ActionFragment extends BaseFragment implements View.OnClickListener, XListView.IXListViewListener,
        HttpReqCallBack {
    private ImageView img_action_type;
    private TextView txt_pulish;
    private XListView lv_data;
    /**
     * Holds the rows on screen; onStop reads its list for the cache, and the failure callbacks
     * check its count before falling back to the cache.
     */
    private ActionAdapter adapter;

    public ActionFragment() {
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.action_list, null);
        // initView must run first, because initData wires listeners onto the views it finds.
        initView(view);
        initData();
        return view;
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        // The visibility hint can arrive while the fragment has no activity, so the work is
        // skipped then.
        if (isVisibleToUser && getActivity() != null) {
            // Stores the ACTION_HAS_SIGN_MESSAGE flag as false, then broadcasts
            // ACTION_HINT_SIGN_MESSAGE so receivers of that action can update.
            ConstantTools.putAcaCheConfig(getActivity(), GlobalTools.ACTION_HAS_SIGN_MESSAGE, false);
            Intent msgIntent = new Intent();
            msgIntent.setAction(GlobalTools.ACTION_HINT_SIGN_MESSAGE);
            getActivity().sendBroadcast(msgIntent);
        }
    }

    private void initView(View view) {
        img_action_type = (ImageView) view.findViewById(R.id.img_action_type);
        txt_pulish = (TextView) view.findViewById(R.id.txt_pulish);
        lv_data = (XListView) view.findViewById(R.id.lv_data);
    }

    private void initData() {
        // Starts empty; rows arrive only through setData in the callbacks.
        adapter = new ActionAdapter(getActivity(), new ArrayList<>());
        lv_data.setPullLoadEnable(true);
        lv_data.setPullRefreshEnable(true);
        lv_data.setXListViewListener(this);
        lv_data.setAdapter(adapter);
        // Runs after setXListViewListener, so any listener call it triggers already reaches this
        // fragment.
        lv_data.onFresh();
        img_action_type.setOnClickListener(this);
        txt_pulish.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.img_action_type:
                loadToActionType();
                break;
            case R.id.txt_pulish:
                loadToActionPulish();
                break;
        }
    }

    private void loadToActionType() {
        Intent intent = new Intent();
        intent.setClass(getActivity(), ActionTypeActivity.class);
        startActivity(intent);
    }

    private void loadToActionPulish() {
        // Without a login, a login dialog is shown instead of the publish screen.
        if (UserInfo.isLogin(getActivity())) {
            Intent intent = new Intent();
            intent.setClass(getActivity(), ActionPulishActivity.class);
            startActivity(intent);
        } else {
            DialogUtil.login(getActivity());
        }
    }

    private void reqActionList() {
        ActionListModel model = new ActionListModel(getActivity(), s_ActionList);
        model.requestServerInfo(this);
    }

    /**
     * Shared by onRefresh and onLoadMore, which set direct and page before each request; onFailure
     * reads direct back to undo a load-more page.
     */
    private S_ActionList s_ActionList = new S_ActionList();

    @Override
    public void onStop() {
        // Only a non-empty list is cached, so an empty screen never overwrites an earlier cache.
        if (adapter.getActions() != null && !adapter.getActions().isEmpty()) {
            R_ActionList.putCache(getActivity(), adapter.getActions());
        }
        super.onStop();
    }

    @Override
    public void onRefresh() {
        lv_data.setPullLoadEnable(true);
        s_ActionList.direct = GlobalTools.REFRESH;
        // Refresh restarts at page 1: after pages 1 to 3 were loaded, the next load-more asks for
        // page 2 again.
        s_ActionList.page = 1;
        reqActionList();
    }

    @Override
    public void onLoadMore() {
        s_ActionList.direct = GlobalTools.MORE;
        // The page grows before the request, so page 1 shown means page 2 is requested.
        s_ActionList.page++;
        reqActionList();
    }

    @Override
    public void paramIllegal(String msg, BaseBean result) {
        // Both indicators are stopped because the caller does not know which gesture sent the
        // request.
        lv_data.stopLoadMore();
        lv_data.stopRefresh();
        if (adapter.getCount() == 0) {
            adapter.setData(R_ActionList.getCache(getActivity()), GlobalTools.FIREST);
        }
    }

    @Override
    public void onFailure(int error, String msg, BaseBean result) {
        lv_data.stopLoadMore();
        lv_data.stopRefresh();
        // A failed load-more gives its page back, so the next load-more asks for it again.
        if (s_ActionList.direct == GlobalTools.MORE) {
            s_ActionList.page--;
        }
        if (adapter.getCount() == 0) {
            adapter.setData(R_ActionList.getCache(getActivity()), GlobalTools.FIREST);
        }
    }

    @Override
    public void onSuccess(BaseBean result) {
        lv_data.stopLoadMore();
        lv_data.stopRefresh();

        if (result instanceof R_ActionList) {
            R_ActionList r_ActionList = (R_ActionList) result;
            // The response's own direct decides the case: an empty load-more only changes the
            // footer and keeps the rows, while an empty refresh is passed to the adapter as it is.
            if (r_ActionList.data == null || r_ActionList.data.isEmpty()) {
                if (r_ActionList.direct == GlobalTools.MORE) {
                    lv_data.setFootText(getString(R.string.xlistview_footer_hint_nodata));
                } else {
                    adapter.setData(r_ActionList.data, r_ActionList.direct);
                }
            } else {
                adapter.setData(r_ActionList.data, r_ActionList.direct);
            }
        }
    }
}
