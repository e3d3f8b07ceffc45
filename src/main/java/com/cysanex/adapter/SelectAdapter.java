/*
 * Single-choice list of Area items: each row shows the item's name, and the check icon appears
 * only on the selected position. The selection starts at 0, and setCurrentItem moves it and
 * redraws the list.
 */
package com.cysanex.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.cysanex.bean.Area;
import com.cysanex.tangshanquan.R;

import java.util.List;

public class SelectAdapter<T extends Area> extends BaseAdapter{

	private List<T> reasons;

	private Context context;
	/**
	 * Index of the marked row; 0 marks the first row before any choice, and an index past the end
	 * marks nothing.
	 */
	private int selected = 0;

	public SelectAdapter(Context context,List<T> reasons){
		this.context = context;
		this.reasons = reasons;
	}
	@Override
	public int getCount() {
		return reasons == null ? 0 : reasons.size();
	}

	@Override
	public T getItem(int position) {
		// Returns null for out-of-range positions or an empty list.
		return (reasons != null && !reasons.isEmpty() && reasons.size() > position && position >= 0) ? reasons.get(position) : null;
	}
	/**
	 * The selection index is not reset here, so it keeps marking the same position in the new
	 * list.
	 */
	public void setData(List<T> reasons){
		this.reasons = reasons;
		notifyDataSetChanged();
	}
	@Override
	public long getItemId(int position) {
		return position;
	}

	/**
	 * Not range-checked; e.g. -1 clears every check icon.
	 */
	public void setCurrentItem(int position){
		this.selected = position;
		notifyDataSetChanged();
	}
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder viewHolder;
		if(convertView == null){
			viewHolder = new ViewHolder();
			convertView = LayoutInflater.from(context).inflate(R.layout.report_reason_item,parent,false);
			viewHolder.tv_reason = convertView.findViewById(R.id.tv_reason);
			viewHolder.iv_reason = convertView.findViewById(R.id.iv_reason);
			convertView.setTag(viewHolder);
		}else{
			viewHolder = (ViewHolder) convertView.getTag();
		}
		T area = reasons.get(position);
		// Every bound row re-evaluates the check, which is why a change of selection calls
		// notifyDataSetChanged.
		if(this.selected == position){
			viewHolder.iv_reason.setVisibility(View.VISIBLE);
		}else {
			viewHolder.iv_reason.setVisibility(View.GONE);
		}
		viewHolder.tv_reason.setText(area.name);
		return convertView;
	}
	private class ViewHolder{
		public ImageView iv_reason;
		public TextView tv_reason;
	}
}
