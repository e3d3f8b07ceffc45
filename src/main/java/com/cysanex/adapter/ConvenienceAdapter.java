/*
 * Lists service categories, each row showing a category name above a non-scrolling grid of its
 * sub-items taken from son. Each inflated row makes its own ServiceAdapter once and stores it as
 * the grid's tag. When the row is recycled, the stored adapter is reused through setData and is
 * not rebuilt.
 */
package com.cysanex.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.cysanex.bean.Convenience;
import com.cysanex.tangshanquan.R;
import com.cysanex.view.NoScrollGridView;

import java.util.List;

public class ConvenienceAdapter extends BaseAdapter {

	private Context context;
	private List<Convenience> conveniences;

	public ConvenienceAdapter(Context context, List<Convenience> conveniences) {
		this.context = context;
		this.conveniences = conveniences;
	}

	@Override
	public int getCount() {
		return conveniences == null ? 0 : conveniences.size();
	}

	@Override
	public Convenience getItem(int position) {
		return (conveniences != null && !conveniences.isEmpty() && conveniences.size() > position && position >= 0) ? conveniences.get(position) : null;
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	public void setData(List<Convenience> newbeens) {
		conveniences = newbeens;
		notifyDataSetChanged();
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder viewHolder = null;
		// Stays null for a freshly inflated row, which makes the code below create the inner
		// adapter.
		ServiceAdapter adapter = null;
		if (convertView == null) {
			viewHolder = new ViewHolder();
			convertView = LayoutInflater.from(context).inflate(R.layout.convenience_item, null);
			viewHolder.gv_service = (NoScrollGridView) convertView.findViewById(R.id.gv_service);
			viewHolder.tv_category = (TextView) convertView.findViewById(R.id.tv_category);
			convertView.setTag(viewHolder);
		} else {
			viewHolder = (ViewHolder) convertView.getTag();
			// The inner adapter comes back from the grid's tag, so a recycled row keeps its grid
			// adapter and only swaps the data.
			adapter = (ServiceAdapter) viewHolder.gv_service.getTag();
		}
		Convenience category = conveniences.get(position);
		// A null entry in the list is shown as an empty Convenience, so it gets a blank name and
		// its default son.
		if (category == null)
			category = new Convenience();
		viewHolder.tv_category.setText(category.cate_name);
		if (adapter != null) {
			adapter.setData(category.son);
		} else {
			ServiceAdapter serviceAdapter = new ServiceAdapter(context, category.son);
			viewHolder.gv_service.setAdapter(serviceAdapter);
			// The tag must be set here, or a later recycle of this row would find no adapter and
			// build a new one each time.
			viewHolder.gv_service.setTag(serviceAdapter);
		}
		return convertView;
	}

	private class ViewHolder {
		public NoScrollGridView gv_service;
		public TextView tv_category;
	}
}
