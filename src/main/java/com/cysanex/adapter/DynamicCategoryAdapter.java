/*
 * Feeds a grid of dynamic categories: each cell shows a category's icon and name, and tapping a
 * cell calls open(), which here starts DynamicPulishActivity with the category id, name and the
 * publish type given at construction. Cells are recycled through a ViewHolder kept in the view
 * tag. Subclasses change the cell layout by overriding itemLayout() and the tap target by
 * overriding open().
 */
package com.cysanex.adapter;

import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.cysanex.bean.R_DynamicCategory.DynamicCategory;
import com.cysanex.tangshanquan.DynamicPulishActivity;
import com.cysanex.tangshanquan.R;
import com.cysanex.utils.BitmapUtil;

import java.util.List;

/**
 * 发布动态时的分类宫格；点击分类进入发布页，并带上分类和发布类型（0普通动态，1话题动态）。
 */
public class DynamicCategoryAdapter extends BaseAdapter {
	protected Context context;
	private List<DynamicCategory> categories;
	/**
	 * Copied into each launch intent as the "type" extra by this class's open().
	 */
	private int type;

	public DynamicCategoryAdapter(Context context, List<DynamicCategory> categories, int type) {
		this.context = context;
		this.categories = categories;
		this.type = type;
	}

	/**
	 * 替换数据，null时显示为空
	 */
	public void setData(List<DynamicCategory> categories) {
		this.categories = categories;
		notifyDataSetChanged();
	}

	@Override
	public int getCount() {
		// A null list counts as zero cells, which is how setData(null) empties the grid.
		return categories == null ? 0 : categories.size();
	}

	@Override
	public DynamicCategory getItem(int position) {
		return categories.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder viewHolder;
		if (convertView == null) {
			viewHolder = new ViewHolder();
			// The parent is passed for layout params but attachToRoot is false, since the grid
			// adds the cell itself.
			convertView = LayoutInflater.from(context).inflate(itemLayout(), parent, false);
			viewHolder.iv_header = (ImageView) convertView.findViewById(R.id.iv_header);
			viewHolder.tv_name = (TextView) convertView.findViewById(R.id.tv_name);
			// The holder rides in the tag so a recycled view skips the findViewById lookups.
			convertView.setTag(viewHolder);
		} else {
			viewHolder = (ViewHolder) convertView.getTag();
		}
		final DynamicCategory category = getItem(position);
		BitmapUtil.displayHead(viewHolder.iv_header, category.img, context);
		viewHolder.tv_name.setText(category.name);
		// The listener is reset on every bind, so a recycled cell opens its current category, not
		// the one it first showed.
		convertView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				open(category);
			}
		});
		return convertView;
	}

	/** 宫格项布局 */
	protected int itemLayout() {
		return R.layout.item_dynamic_category;
	}

	/**
	 * 跳转发布动态页面
	 */
	protected void open(DynamicCategory category) {
		Intent intent = new Intent();
		intent.putExtra("cid", category.id);
		intent.putExtra("cate_name", category.name);
		intent.putExtra("type", type);
		intent.setClass(context, DynamicPulishActivity.class);
		context.startActivity(intent);
	}

	private class ViewHolder {
		public ImageView iv_header;
		public TextView tv_name;
	}
}
