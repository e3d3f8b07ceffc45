/*
 * Lists activity categories fetched from the server and hands the tapped one on as "tid" and
 * "tname" extras. When started for a result it returns them with resultCode and closes; otherwise
 * it opens ActionActivity with those extras and closes itself.
 */
package com.cysanex.tangshanquan;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ListView;

import com.cysanex.adapter.ActionTypeAdapter;
import com.cysanex.base.BaseTitleActivity;
import com.cysanex.bean.ActionType;
import com.cysanex.bean.BaseBean;
import com.cysanex.bean.R_ActionType;
import com.cysanex.bean.S_ActionType;
import com.cysanex.callback.HttpReqCallBack;
import com.cysanex.model.ActionTypeModel;

import java.util.ArrayList;

/**
 * 活动类型
 *
 */
public class ActionTypeActivity extends BaseTitleActivity implements HttpReqCallBack,
        ActionTypeAdapter.OnActionTypeClickListener {

    private ListView lv_data;
    private ActionTypeAdapter adapter;

    private S_ActionType s_ActionType = new S_ActionType();

    /**
     * Result code callers compare in onActivityResult to read the chosen category.
     */
    public static int resultCode = 10004;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.common_list);

        setCustomTitle();

        initView();
        initData();
    }

    private void initView() {
        lv_data = (ListView) findViewById(R.id.lv_data);
    }

    private void initData() {
        img_back.setVisibility(View.VISIBLE);
        txt_tab_title.setText(R.string.action_type);

        // Starts empty; the list fills only when the category request succeeds and stays empty on
        // failure, since onFailure does nothing.
        adapter = new ActionTypeAdapter(this, new ArrayList<ActionType>());
        adapter.setOnActionTypeClickListener(this);
        lv_data.setAdapter(adapter);
        reqActionCategory();
    }

    // 获取活动类型
    private void reqActionCategory() {
        ActionTypeModel model = new ActionTypeModel(this, s_ActionType);
        model.requestServerInfo(this);
    }

    @Override
    public void paramIllegal(String msg, BaseBean result) {
    }

    @Override
    public void onFailure(int error, String msg, BaseBean result) {
    }

    @Override
    public void onSuccess(BaseBean result) {
        if (result instanceof R_ActionType) {
            R_ActionType r_ActionType = (R_ActionType) result;
            adapter.setData(r_ActionType.data);
        }
    }

    @Override
    public void onActionTypeClick(ActionType actionType) {
        Intent intent = new Intent();
        intent.putExtra("tid", actionType.id);
        intent.putExtra("tname", actionType.name);
        // ActionActivity换分类时等待结果
        if (getCallingActivity() != null) {
            setResult(resultCode, intent);
            finish();
            return;
        }
        // CLEAR_TOP brings back an ActionActivity already in the task by closing everything above
        // it, rather than stacking a new copy on top.
        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        intent.setClass(this, ActionActivity.class);
        startActivity(intent);
        finish();
    }
}
