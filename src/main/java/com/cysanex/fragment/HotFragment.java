package com.cysanex.fragment;

import android.annotation.SuppressLint;
import android.content.Context;
import android.os.Bundle;
import android.support.v7.widget.StaggeredGridLayoutManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.cysanex.adapter.ActionHotAdapter;
import com.cysanex.base.BaseFragment;
import com.cysanex.bean.BaseBean;
import com.cysanex.bean.R_ActionHotList;
import com.cysanex.bean.S_ActionHotList;
import com.cysanex.bean.UserInfo;
import com.cysanex.callback.HttpReqCallBack;
import com.cysanex.model.DynamicHotListModel;
import com.cysanex.tangshanquan.R;
import com.cysanex.utils.GlobalTools;
import com.cysanex.view.DividerGridItemDecoration;
import com.cysanex.view.LoadRecyclerView;

import java.util.ArrayList;

import org.jetbrains.annotations.Nullable;

@SuppressLint("ValidFragment")
public class HotFragment extends BaseFragment implements HttpReqCallBack, LoadRecyclerView.LRListViewListener {
    S_ActionHotList s_ActionHot = new S_ActionHotList();
    ActionHotAdapter mAdapter;
    private LoadRecyclerView mRecyclerView;
    private Context mContext;

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.action_hot, container, false);
        mContext = getActivity();
        mRecyclerView = (LoadRecyclerView) view.findViewById(R.id.ptrstgv);
        // Two-column vertical staggered grid.
        mRecyclerView.setLayoutManager(new StaggeredGridLayoutManager(2, StaggeredGridLayoutManager.VERTICAL));
        mRecyclerView.setHasFixedSize(true);
        mRecyclerView.addItemDecoration(new DividerGridItemDecoration(getActivity(), true, (int) getResources().getDimension(R.dimen.margin_small), getResources().getColor(R.color.line_color)));
        mAdapter = new ActionHotAdapter(mContext, new ArrayList<>());
        mRecyclerView.setLRListViewListener(this);
        mRecyclerView.setAdapter(mAdapter);
        // The first load runs here. With the adapter still empty, onRefresh sends direction
        // FIREST.
        onRefresh();
        return mRecyclerView;
    }


    private void reqActionHot() {
        // The user id is read on each request, so a login change applies to the next request.
        s_ActionHot.uid = UserInfo.getUser_id(getActivity());
        DynamicHotListModel model = new DynamicHotListModel(getActivity(), s_ActionHot);
        model.requestServerInfo(this);
    }

    @Override
    public void onStop() {
        // Only a non-empty list is cached, so leaving with nothing loaded keeps the previous
        // cache.
        if (mAdapter.getActionHots() != null && !mAdapter.getActionHots().isEmpty()) {
            R_ActionHotList.putCache(getActivity(), mAdapter.getActionHots());
        }
        super.onStop();
    }

    @Override
    public void paramIllegal(String msg, BaseBean result) {
        mRecyclerView.stopLoadMore();
        mRecyclerView.stopRefresh();
        // The cache is shown only when nothing is on screen, so a failed request never replaces
        // live items.
        if (mAdapter.getItemCount() == 0) {
            mAdapter.setData(R_ActionHotList.getCache(getActivity()), new ArrayList<>(), GlobalTools.FIREST);
        }
    }

    @Override
    public void onFailure(int error, String msg, BaseBean result) {
        mRecyclerView.stopLoadMore();
        mRecyclerView.stopRefresh();
        if (mAdapter.getItemCount() == 0) {
            mAdapter.setData(R_ActionHotList.getCache(getActivity()), new ArrayList<>(), GlobalTools.FIREST);
        }
    }

    @Override
    public void onSuccess(BaseBean result) {
        mRecyclerView.stopLoadMore();
        mRecyclerView.stopRefresh();
        if (result instanceof R_ActionHotList) {
            R_ActionHotList r_ActionHot = (R_ActionHotList) result;
            // && binds tighter than ||. An empty page is ignored only for MORE, where it means the
            // end was reached. An empty first load or refresh still goes to the adapter.
            if (r_ActionHot.data.list != null && !r_ActionHot.data.list.isEmpty() || r_ActionHot.direct != GlobalTools.MORE) {
                mAdapter.setData(r_ActionHot.data.list, r_ActionHot.data.top, r_ActionHot.direct);
            } else {
                mRecyclerView.setFooterText(getString(R.string.xlistview_footer_hint_nodata));
            }
        }
    }

    @Override
    public void onRefresh() {
        mRecyclerView.setFooterText(getString(R.string.xlistview_footer_hint_normal));
        if (mAdapter.getItemCount() > 0) {
            s_ActionHot.direct = GlobalTools.REFRESH;
        } else {
            s_ActionHot.direct = GlobalTools.FIREST;
        }
        // The first item's since_id is the cursor for fetching newer items.
        s_ActionHot.since_id = mAdapter.getItem(0).since_id;
        reqActionHot();
    }

    @Override
    public void onLoadMore() {
        s_ActionHot.direct = GlobalTools.MORE;
        // The last item's since_id is the cursor for fetching older items.
        s_ActionHot.since_id = mAdapter.getItem(mAdapter.getItemCount() - 1).since_id;
        reqActionHot();
    }
}
