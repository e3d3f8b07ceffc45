/*
 * Reuses the category grid binding from DynamicCategoryAdapter with its own row layout, but a tap
 * opens DynamicTypeListActivity for that category instead of the publish page.
 */
package com.cysanex.adapter;

import android.content.Context;
import android.content.Intent;

import com.cysanex.bean.R_DynamicCategory.DynamicCategory;
import com.cysanex.tangshanquan.DynamicTypeListActivity;
import com.cysanex.tangshanquan.R;

import java.util.List;

/**
 * 动态分类列表；行和发布时的分类宫格一样，点击分类进入该分类的动态列表（type 0 表示分类，话题列表由话题入口传 1）。
 */
public class DynamicTypeAdapter extends DynamicCategoryAdapter {

	public DynamicTypeAdapter(Context context, List<DynamicCategory> categories) {
		super(context, categories, 0);
	}

	@Override
	protected int itemLayout() {
		return R.layout.item_dynamic_type;
	}

	/**
	 * 跳转分类动态列表
	 */
	@Override
	protected void open(DynamicCategory category) {
		Intent intent = new Intent();
		// The id goes under "cate_id" here, not the "cid" key the parent's open() uses.
		intent.putExtra("cate_id", category.id);
		intent.putExtra("cate_name", category.name);
		intent.putExtra("type", 0);
		intent.setClass(context, DynamicTypeListActivity.class);
		context.startActivity(intent);
	}
}
