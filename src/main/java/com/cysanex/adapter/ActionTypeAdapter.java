/*
 * Backs a list of action types, each shown as an image and a name. setData replaces the list
 * reference and redraws. A row click does not start any screen: it is passed to an optional
 * OnActionTypeClickListener, so the host decides what a choice means.
 */
package com.cysanex.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.cysanex.bean.ActionType;
import com.cysanex.tangshanquan.R;
import com.cysanex.utils.BitmapUtil;

import java.util.List;

public class ActionTypeAdapter extends BaseAdapter {
	private Context context;
	private List<ActionType> actionTypes;
	/**
	 * This listener is optional; while it is null, row clicks do nothing.
	 */
	private OnActionTypeClickListener listener;

	public ActionTypeAdapter(Context context, List<ActionType> actionTypes) {
		this.context = context;
		this.actionTypes = actionTypes;
	}

	public void setOnActionTypeClickListener(OnActionTypeClickListener listener){
		this.listener = listener;
	}

	@Override
	public int getCount() {
		// A null list, including one passed to setData, shows no rows.
		return actionTypes == null ? 0 : actionTypes.size();
	}

	@Override
	public ActionType getItem(int position) {
		if (actionTypes == null || actionTypes.isEmpty()
				|| actionTypes.size() <= position || position < 0) {
			// Out-of-range or missing data returns an empty ActionType instead of throwing.
			return new ActionType();
		}
		return actionTypes.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	public void setData(List<ActionType> actionTypes) {
		// Replaces the reference without copying it; the view is redrawn from the new list.
		this.actionTypes = actionTypes;
		notifyDataSetChanged();
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder viewHolder = null;
		if (convertView == null) {
			viewHolder = new ViewHolder();
			convertView = LayoutInflater.from(context).inflate(R.layout.action_type_item, null);
			viewHolder.iv_header = (ImageView) convertView.findViewById(R.id.iv_header);
			viewHolder.tv_name = (TextView) convertView.findViewById(R.id.tv_name);
			convertView.setTag(viewHolder);
		} else {
			viewHolder = (ViewHolder) convertView.getTag();
		}
		// Declared final so the click listener below captures this row's type.
		final ActionType actionType = actionTypes.get(position);

		BitmapUtil.displayHead(viewHolder.iv_header, actionType.img, context);
		viewHolder.tv_name.setText(actionType.name);
		convertView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// The listener is read when the click happens, so one set after the rows were
				// bound still receives clicks.
				if (listener != null){
					listener.onActionTypeClick(actionType);
				}
			}
		});
		return convertView;
	}

	private class ViewHolder {
		public ImageView iv_header;
		public TextView tv_name;
	}

	/**
	 * Implemented by the host to receive the tapped type.
	 */
	public interface OnActionTypeClickListener {
		void onActionTypeClick(ActionType actionType);
	}
}
