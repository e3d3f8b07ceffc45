/*
 * Shows a pull-to-refresh list of convenience entries, requested when the view is created and
 * again on each pull. Load-more is switched off and its callback does nothing. On success the
 * "hot" entry is placed at the top, ahead of the general entries. On failure or illegal
 * parameters, the adapter is filled from R_Convenience's cache instead. All three result callbacks
 * first stop the list's refresh and load-more indicators.
 */
package com.cysanex.fragment;

import android.annotation.SuppressLint;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.cysanex.adapter.ConvenienceAdapter;
import com.cysanex.base.BaseFragment;
import com.cysanex.bean.BaseBean;
import com.cysanex.bean.Convenience;
import com.cysanex.bean.R_Convenience;
import com.cysanex.callback.HttpReqCallBack;
import com.cysanex.model.ConvenienceModel;
import com.cysanex.tangshanquan.R;
import com.cysanex.view.XListView;

import java.util.ArrayList;
import java.util.List;

import org.jetbrains.annotations.Nullable;

@SuppressLint("ValidFragment")
public class ConvenienceFragment extends BaseFragment implements HttpReqCallBack,
        XListView.IXListViewListener {

    private ConvenienceAdapter adapter;
    private XListView lv_convenience;
    private TextView txt_tab_title;

    @Override
    public
    @Nullable
    View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container,
                      @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.convenience, container, false);
        initView(view);
        initData();
        return view;
    }

    /**
     * 初始化view
     *
     * @param view 父容器
     */
    private void initView(View view) {
        txt_tab_title = (TextView) view.findViewById(R.id.txt_tab_title);

        adapter = new ConvenienceAdapter(getActivity(), new ArrayList<Convenience>());
        lv_convenience = (XListView) view.findViewById(R.id.lv_convenience);
        // Load-more is disabled, which matches the empty onLoadMore.
        lv_convenience.setPullLoadEnable(false);
        lv_convenience.setPullRefreshEnable(true);
        lv_convenience.setXListViewListener(this);
        lv_convenience.setAdapter(adapter);
    }

    /**
     * 初始化数据
     */
    private void initData() {
        txt_tab_title.setText(R.string.convenience_serviec);

        reqConvenience();
    }

    /**
     * 请求便民信息
     */
    private void reqConvenience() {
        ConvenienceModel model = new ConvenienceModel(getActivity());
        model.requestServerInfo(this);
    }

    @Override
    public void onRefresh() {
        reqConvenience();
    }

    @Override
    public void onLoadMore() {

    }

    @Override
    public void paramIllegal(String msg, BaseBean result) {
        lv_convenience.stopRefresh();
        lv_convenience.stopLoadMore();
        // A failed request still fills the list, using the cached data read through the activity.
        adapter.setData(R_Convenience.getCache(getActivity()));
    }

    @Override
    public void onFailure(int error, String msg, BaseBean result) {
        lv_convenience.stopRefresh();
        lv_convenience.stopLoadMore();
        adapter.setData(R_Convenience.getCache(getActivity()));
    }

    @Override
    public void onSuccess(BaseBean result) {
        lv_convenience.stopRefresh();
        lv_convenience.stopLoadMore();
        // Any other result type only stops the indicators and leaves the list as it was.
        if (result instanceof R_Convenience) {
            R_Convenience r_Convenience = (R_Convenience) result;
            List<Convenience> conveniences = r_Convenience.data.generally;
            // Inserts into the response's own list, so generally must be non-null. For example,
            // generally [A, B] with hot H becomes [H, A, B].
            conveniences.add(0, r_Convenience.data.hot);
            adapter.setData(conveniences);
        }
    }
}
