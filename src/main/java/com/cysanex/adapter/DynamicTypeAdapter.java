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
import com.cysanex.tangshanquan.DynamicTypeListActivity;
import com.cysanex.tangshanquan.R;
import com.cysanex.utils.BitmapUtil;

import java.util.List;

/**
 * 动态分类列表；点击分类进入该分类的动态列表（type 0 表示分类，话题列表由话题入口传 1）。
 */
public class DynamicTypeAdapter extends BaseAdapter {
	private Context context;
	private List<DynamicCategory> categories;

	public DynamicTypeAdapter(Context context, List<DynamicCategory> categories) {
		this.context = context;
		this.categories = categories;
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
			convertView = LayoutInflater.from(context).inflate(R.layout.item_dynamic_type, parent, false);
			viewHolder.iv_header = (ImageView) convertView.findViewById(R.id.iv_header);
			viewHolder.tv_name = (TextView) convertView.findViewById(R.id.tv_name);
			convertView.setTag(viewHolder);
		} else {
			viewHolder = (ViewHolder) convertView.getTag();
		}
		final DynamicCategory category = getItem(position);
		BitmapUtil.displayHead(viewHolder.iv_header, category.img, context);
		viewHolder.tv_name.setText(category.name);
		convertView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				loadToTypeList(category);
			}
		});
		return convertView;
	}

	/**
	 * 跳转分类动态列表
	 */
	private void loadToTypeList(DynamicCategory category) {
		Intent intent = new Intent();
		intent.putExtra("cate_id", category.id);
		intent.putExtra("cate_name", category.name);
		intent.putExtra("type", 0);
		intent.setClass(context, DynamicTypeListActivity.class);
		context.startActivity(intent);
	}

	private class ViewHolder {
		public ImageView iv_header;
		public TextView tv_name;
	}
}
