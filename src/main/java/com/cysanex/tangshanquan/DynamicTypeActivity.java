/*
 * Shows the list of post categories: on creation it sends one category request and hands the
 * returned list to DynamicTypeAdapter. Pull-to-refresh and load-more are turned off, so the list
 * loads only once per screen. Failures and validation messages are ignored, and the list stays as
 * it was.
 */
package com.cysanex.tangshanquan;

import android.os.Bundle;
import android.view.View;

import com.cysanex.adapter.DynamicTypeAdapter;
import com.cysanex.base.BaseTitleActivity;
import com.cysanex.bean.BaseBean;
import com.cysanex.bean.R_DynamicCategory;
import com.cysanex.bean.S_DynamicCategory;
import com.cysanex.callback.HttpReqCallBack;
import com.cysanex.model.DynamicCategoryModel;
import com.cysanex.view.XListView;

import java.util.ArrayList;

/**
 * 类型选择
 *
 */
public class DynamicTypeActivity extends BaseTitleActivity implements HttpReqCallBack
{

	private XListView lv_data;
	private DynamicTypeAdapter adapter;
	private S_DynamicCategory s_DynamicCategory = new S_DynamicCategory();
	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.common_xlist);
		setCustomTitle();
		initView();
		initData();
	}
	
	private void initView(){
		lv_data = (XListView)findViewById(R.id.lv_data);
	}
	private void initData(){
		img_back.setVisibility(View.VISIBLE);
		txt_tab_title.setText(R.string.action_type);
		// Starts empty until the category response arrives.
		adapter= new DynamicTypeAdapter(this, new ArrayList<>());
		lv_data.setAdapter(adapter);
		lv_data.setPullRefreshEnable(false);
		lv_data.setPullLoadEnable(false);
		
		reqDynamicCategory();
	}
	
	private void reqDynamicCategory()
	{
		// The request bean is sent with whatever default fields it is built with; nothing here
		// sets them.
		DynamicCategoryModel model = new DynamicCategoryModel(this, s_DynamicCategory);
		model.requestServerInfo(this);
	}

	@Override
	public void paramIllegal(String msg, BaseBean result)
	{
		
	}

	@Override
	public void onFailure(int error, String msg, BaseBean result)
	{
		
	}

	@Override
	public void onSuccess(BaseBean result)
	{
		// Only a category result replaces the adapter's data.
		if(result instanceof R_DynamicCategory)
		{
			R_DynamicCategory r_DynamicCategory = (R_DynamicCategory) result;
			adapter.setData(r_DynamicCategory.data);
		}
		
	}
}
