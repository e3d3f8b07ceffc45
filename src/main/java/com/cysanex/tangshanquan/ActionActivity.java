/*
 * Lists the actions of one category in a list that supports pull-to-refresh and load-more. The
 * category id and name come from the launching intent. Tapping the title opens ActionTypeActivity,
 * and its result swaps the category and reloads the list; the operate button opens
 * ActionPulishActivity. A single S_ActionList request object is kept across calls. onRefresh and
 * onLoadMore set its direction and page, reqActionList stamps the current category on it, and the
 * callbacks stop the list's indicators and pass the data to the adapter along with the direction
 * from the reply.
 */
package com.cysanex.tangshanquan;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import com.cysanex.adapter.ActionAdapter;
import com.cysanex.base.BaseTitleActivity;
import com.cysanex.bean.BaseBean;
import com.cysanex.bean.R_ActionList;
import com.cysanex.bean.S_ActionList;
import com.cysanex.callback.HttpReqCallBack;
import com.cysanex.model.ActionListModel;
import com.cysanex.utils.GlobalTools;
import com.cysanex.view.XListView;

import java.util.ArrayList;

public class ActionActivity extends BaseTitleActivity implements
        View.OnClickListener, XListView.IXListViewListener, HttpReqCallBack {

    /**
     * Request code for ActionTypeActivity, checked again in onActivityResult.
     */
    public static int ACTION_TYPE_REQ = 1000;
    private XListView lv_data;
    private ActionAdapter adapter;
    private String tid;
    private String tname;

    /**
     * Reused for every list request, so page and direct carry over between refresh and load-more.
     */
    private S_ActionList s_ActionList = new S_ActionList();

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
        Intent intent = getIntent();
        tid = intent.getStringExtra("tid");
        tname = intent.getStringExtra("tname");
        img_back.setVisibility(View.VISIBLE);
        txt_tab_title.setText(tname);
        txt_operate.setVisibility(View.VISIBLE);
        txt_operate.setText(R.string.pulish);
        txt_tab_title.setOnClickListener(this);
        txt_operate.setOnClickListener(this);
        // Starts empty; rows arrive only through adapter.setData in onSuccess.
        adapter = new ActionAdapter(this, new ArrayList<>());
        lv_data.setPullLoadEnable(true);
        lv_data.setPullRefreshEnable(true);
        lv_data.setXListViewListener(this);
        lv_data.setAdapter(adapter);
        // Called last, after the listener and adapter are attached; onActivityResult uses the same
        // call to reload after a category change.
        lv_data.onFresh();
    }

    private void reqActionList() {
        // cid is copied from tid on every request, so a new tid takes effect on the next refresh
        // or load-more.
        s_ActionList.cid = tid;
        ActionListModel model = new ActionListModel(this, s_ActionList);
        model.requestServerInfo(this);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.txt_tab_title:
                loadToActionType();
                break;
            case R.id.txt_operate:
                loadToActionPulish();
                break;
            default:
                break;
        }
    }

    private void loadToActionType() {
        Intent intent = new Intent();
        intent.setClass(this, ActionTypeActivity.class);
        startActivityForResult(intent, ACTION_TYPE_REQ);
    }

    private void loadToActionPulish() {
        Intent intent = new Intent();
        intent.setClass(this, ActionPulishActivity.class);
        startActivity(intent);
    }

    @Override
    public void onRefresh() {
        // A refresh turns load-more back on and restarts at page 1. For example, after pages 1 to
        // 3 have loaded, a refresh asks for page 1 again.
        lv_data.setPullLoadEnable(true);
        s_ActionList.direct = GlobalTools.REFRESH;
        s_ActionList.page = 1;
        reqActionList();
    }

    @Override
    public void onLoadMore() {
        s_ActionList.direct = GlobalTools.MORE;
        // Pages count from 1. Each load-more asks for the page after the last one loaded.
        s_ActionList.page = s_ActionList.page + 1;
        reqActionList();
    }

    @Override
    public void paramIllegal(String msg, BaseBean result) {
        // Both indicators are stopped because either a refresh or a load-more may have been in
        // flight.
        lv_data.stopLoadMore();
        lv_data.stopRefresh();
    }

    @Override
    public void onFailure(int error, String msg, BaseBean result) {
        lv_data.stopLoadMore();
        lv_data.stopRefresh();
        // A failed load-more gives its page back, so the next load-more asks for it again.
        if (s_ActionList.direct == GlobalTools.MORE)
            s_ActionList.page--;
    }

    @Override
    public void onSuccess(BaseBean result) {
        lv_data.stopLoadMore();
        lv_data.stopRefresh();
        if (result instanceof R_ActionList) {
            R_ActionList r_ActionList = (R_ActionList) result;
            // Non-empty data goes to the adapter, and so does any reply that is not a load-more,
            // even an empty refresh. Only an empty load-more is treated as the end of the list and
            // shows the no-data footer text. For example, a refresh with 0 items still calls
            // setData, while a load-more of page 4 with 0 items only changes the footer.
            if ((r_ActionList.data != null && !r_ActionList.data.isEmpty())
                    || r_ActionList.direct != GlobalTools.MORE) {
                adapter.setData(r_ActionList.data, r_ActionList.direct);
            } else {
                lv_data.setFootText(getString(R.string.xlistview_footer_hint_nodata));
            }
        }
    }


    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (requestCode == ACTION_TYPE_REQ) {
            // Only a result with ActionTypeActivity.resultCode carries a chosen category; any
            // other result code leaves tid and the list as they were.
            if (resultCode == ActionTypeActivity.resultCode) {
                tid = data.getStringExtra("tid");
                txt_tab_title.setText(data.getStringExtra("tname"));
                s_ActionList.cid = tid;
                // Reloads from the top for the newly chosen category.
                lv_data.onFresh();
            }
        }
        super.onActivityResult(requestCode, resultCode, data);
    }
}
