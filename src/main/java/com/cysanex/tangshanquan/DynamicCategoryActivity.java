/*
 * Shows a grid of dynamic categories fetched from the server. initData reads the "type" extra
 * (default 0) and binds an empty DynamicCategoryAdapter created with that type, then starts the
 * request. The model reports back through the HttpReqCallBack methods, and onSuccess puts the
 * response list into the adapter.
 */
package com.cysanex.tangshanquan;

import android.os.Bundle;
import android.view.View;
import android.widget.GridView;

import com.cysanex.adapter.DynamicCategoryAdapter;
import com.cysanex.base.BaseTitleActivity;
import com.cysanex.bean.BaseBean;
import com.cysanex.bean.R_DynamicCategory;
import com.cysanex.bean.S_DynamicCategory;
import com.cysanex.callback.HttpReqCallBack;
import com.cysanex.model.DynamicCategoryModel;

import java.util.ArrayList;

public class DynamicCategoryActivity extends BaseTitleActivity implements HttpReqCallBack {

    private GridView gv_data;

    private DynamicCategoryAdapter adapter;
    /**
     * Request parameters, sent as constructed because no fields are set on them here.
     */
    private S_DynamicCategory s_DynamicCategory = new S_DynamicCategory();
    private int type;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.dynamic_category_list);
        setCustomTitle();
        initView();
        initData();
    }

    private void initView() {
        gv_data = (GridView) findViewById(R.id.gv_data);
    }

    private void initData() {
        type = getIntent().getIntExtra("type", 0);
        img_back.setVisibility(View.VISIBLE);
        txt_tab_title.setText(R.string.action_category);

        // The grid starts empty so it can be shown before the response arrives.
        adapter = new DynamicCategoryAdapter(this, new ArrayList<>(), type);
        gv_data.setAdapter(adapter);

        reqDynamicCategory();
    }

    private void reqDynamicCategory() {
        // A new model is built for each request, with this activity passed to the constructor and
        // used as the callback.
        DynamicCategoryModel categoryModel = new DynamicCategoryModel(this, s_DynamicCategory);
        categoryModel.requestServerInfo(this);
    }

    @Override
    public void paramIllegal(String errorMessage, BaseBean dataS) {

    }

    @Override
    public void onFailure(int errorNo, String strMsg, BaseBean dataS) {

    }

    @Override
    public void onSuccess(BaseBean dataS) {
        // A response of any other bean type is ignored, so the grid keeps its current contents.
        if (dataS instanceof R_DynamicCategory) {
            R_DynamicCategory r_DynamicCategory = (R_DynamicCategory) dataS;
            adapter.setData(r_DynamicCategory.data);
        }
    }
}
