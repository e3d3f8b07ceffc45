package com.cysanex.fragment;

import android.annotation.SuppressLint;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.cysanex.adapter.ActionAdapter;
import com.cysanex.base.BaseFragment;
import com.cysanex.bean.BaseBean;
import com.cysanex.bean.R_MyAction;
import com.cysanex.bean.S_MyAction;
import com.cysanex.bean.UserInfo;
import com.cysanex.callback.HttpReqCallBack;
import com.cysanex.model.MyActionModel;
import com.cysanex.tangshanquan.R;
import com.cysanex.utils.GlobalTools;
import com.cysanex.view.XListView;

import java.util.ArrayList;

import org.jetbrains.annotations.Nullable;

@SuppressLint("ValidFragment")
public class MyActionFragment extends BaseFragment implements XListView.IXListViewListener, HttpReqCallBack {
    private XListView lv_data;
    private S_MyAction s_MyAction = new S_MyAction();
    private ActionAdapter adapter;
    private int type;

    public MyActionFragment() {
    }

    /**
     * The type is sent with every request to select which actions the server returns. It is kept
     * in the arguments, so a fragment the system re-creates through the empty constructor has it.
     */
    public MyActionFragment(int type) {
        Bundle bundle = new Bundle();
        bundle.putInt("type", type);
        setArguments(bundle);
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        type = getArguments().getInt("type");
        View view = inflater.inflate(R.layout.common_xlist, container, false);
        initView(view);
        initData();
        return view;
    }

    private void initView(View view) {
        lv_data = (XListView) view.findViewById(R.id.lv_data);
    }

    private void initData() {
        adapter = new ActionAdapter(getActivity(), new ArrayList<>());
        lv_data.setPullLoadEnable(true);
        lv_data.setPullRefreshEnable(true);
        lv_data.setXListViewListener(this);
        lv_data.setAdapter(adapter);
        lv_data.onFresh();
    }


    private void reqMyAction() {
        s_MyAction.uid = UserInfo.getUser_id(getActivity());
        s_MyAction.type = type;
        MyActionModel model = new MyActionModel(getActivity(), s_MyAction);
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
        if (s_MyAction.direct == GlobalTools.MORE) {
            s_MyAction.page--;
        }
    }

    @Override
    public void onSuccess(BaseBean result) {
        lv_data.stopLoadMore();
        lv_data.stopRefresh();
        if (result instanceof R_MyAction) {
            R_MyAction r_MyAction = (R_MyAction) result;
            // && binds tighter than ||. An empty page is dropped only for MORE, where it shows the
            // no-data footer. An empty refresh still clears the adapter.
            if (r_MyAction.data != null && !r_MyAction.data.isEmpty() || r_MyAction.direct != GlobalTools.MORE) {
                adapter.setData(r_MyAction.data, r_MyAction.direct);
            } else {
                lv_data.setFootText(getString(R.string.xlistview_footer_hint_nodata));
            }
        }
    }

    @Override
    public void onRefresh() {
        // Re-enables loading more in case paging was turned off before, and restarts paging from
        // page 1.
        lv_data.setPullLoadEnable(true);
        s_MyAction.direct = GlobalTools.REFRESH;
        s_MyAction.page = 1;
        reqMyAction();
    }

    @Override
    public void onLoadMore() {
        s_MyAction.direct = GlobalTools.MORE;
        // The page number advances before the request is made.
        s_MyAction.page++;
        reqMyAction();
    }

}
