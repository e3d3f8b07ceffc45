/*
 * Backs a scrolling list of Action rows. The adapter keeps a reference to the caller's list, and
 * setData either swaps that list or appends to it before asking the view to redraw. getView
 * inflates a row or reuses a recycled one, caching its child views in a ViewHolder stored as the
 * row's tag, then fills them from the Action at that position. Two badges are picked from
 * act_status and status, and each row gets a click listener that opens one of two detail screens
 * depending on vid.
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

import com.cysanex.bean.Action;
import com.cysanex.tangshanquan.ActionDetailsActivity;
import com.cysanex.tangshanquan.ActionVoteDetailsActivity;
import com.cysanex.tangshanquan.R;
import com.cysanex.utils.BitmapUtil;
import com.cysanex.utils.DateUtils;
import com.cysanex.utils.GlobalTools;

import java.util.ArrayList;
import java.util.List;

public class ActionAdapter extends BaseAdapter {
	private Context context;
	/**
	 * The list is held by reference, not copied, so appends made by setData land in the caller's
	 * list as well.
	 */
	private List<Action> actions;

	public ActionAdapter(Context context, List<Action> actions) {
		this.context = context;
		this.actions = actions;
	}

	@Override
	public int getCount() {
		// A null list reports zero rows, so getView is never asked for a position.
		return actions == null ? 0 : actions.size();
	}

	@Override
	public Action getItem(int position) {
		// Out-of-range or missing data yields a fresh empty Action instead of throwing; for
		// example, position 5 on a three-item list returns new Action().
		if (actions == null || actions.isEmpty()
				|| actions.size() <= position || position < 0) {
			return new Action();
		}
		return actions.get(position);
	}

	@Override
	public long getItemId(int position) {
		// The id is only the position, so ids shift whenever items are inserted ahead of a row.
		return position;
	}

	/**
	 * Returns the live list, not a copy.
	 */
	public List<Action> getActions() {
		return actions;
	}

	/**
	 * A null argument is treated as an empty list. REFRESH replaces the list and any other value
	 * appends to it. The view is notified.
	 */
	public void setData(List<Action> actions, int direct) {
		// Swapping in an empty list lets the append branch add nothing instead of failing on null.
		if (actions == null) {
			actions = new ArrayList<Action>();
		}
		if (direct == GlobalTools.REFRESH) {
			// After a refresh the adapter shares the passed list, so later appends also grow that
			// list.
			this.actions = actions;
		} else {
			this.actions.addAll(actions);
		}
		notifyDataSetChanged();
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder viewHolder = null;
		// Inflation and findViewById happen only for new rows; recycled rows get their holder back
		// from the tag.
		if (convertView == null) {
			viewHolder = new ViewHolder();
			convertView = LayoutInflater.from(context).inflate(R.layout.action_item, null);
			viewHolder.tv_title = (TextView) convertView.findViewById(R.id.tv_title);
			viewHolder.tv_state = (TextView) convertView.findViewById(R.id.tv_state);
			viewHolder.tv_time = (TextView) convertView.findViewById(R.id.tv_time);
			viewHolder.tv_like_count = (TextView) convertView.findViewById(R.id.tv_like_count);
			viewHolder.iv_action_bg = (ImageView) convertView.findViewById(R.id.iv_action_bg);
			viewHolder.tv_action_type = (TextView) convertView.findViewById(R.id.tv_action_type);
			viewHolder.iv_pass_state = (ImageView) convertView.findViewById(R.id.iv_pass_state);
			convertView.setTag(viewHolder);
		} else {
			viewHolder = (ViewHolder) convertView.getTag();
		}
		// Reads the list directly rather than through getItem, so position must be below getCount.
		final Action action = actions.get(position);

		BitmapUtil.displayHead(viewHolder.iv_action_bg, action.cover_img, context);
		viewHolder.tv_title.setText(action.title);

		// Statuses 1 and 2 share the blue text and border and differ only in label, while 3 uses
		// gray.
		if (action.act_status == 1) {
			viewHolder.tv_state.setText(R.string.unstart);
			viewHolder.tv_state.setTextColor(context.getResources().getColor(R.color.text_blue));
			viewHolder.tv_state.setBackgroundResource(R.drawable.white_bg_blue_border_shape);
		} else if (action.act_status == 2) {
			viewHolder.tv_state.setText(R.string.going);
			viewHolder.tv_state.setTextColor(context.getResources().getColor(R.color.text_blue));
			viewHolder.tv_state.setBackgroundResource(R.drawable.white_bg_blue_border_shape);
		} else if (action.act_status == 3) {
			viewHolder.tv_state.setText(R.string.finished);
			viewHolder.tv_state.setTextColor(context.getResources().getColor(R.color.text_meta));
			viewHolder.tv_state.setBackgroundResource(R.drawable.white_bg_gray_border_shape);
		}

		// Review status 0, 1 and 2 each show their own badge; any other value hides it, so a
		// recycled row never keeps a badge it doesn't need.
		if (action.status==0) {
			viewHolder.iv_pass_state.setImageResource(R.mipmap.examing);
			viewHolder.iv_pass_state.setVisibility(View.VISIBLE);
		}else if (action.status==1) {
			viewHolder.iv_pass_state.setImageResource(R.mipmap.pulish_pass);
			viewHolder.iv_pass_state.setVisibility(View.VISIBLE);
		}else if (action.status==2) {
			viewHolder.iv_pass_state.setImageResource(R.mipmap.pulish_unpass);
			viewHolder.iv_pass_state.setVisibility(View.VISIBLE);
		}else {
			viewHolder.iv_pass_state.setVisibility(View.GONE);
		}
		
		// Both ends of the range use the same date pattern and are joined with a hyphen.
		viewHolder.tv_time.setText(DateUtils.format(action.start_time, "yyyy年MM月dd日") + "-" + DateUtils.format(action.end_time, "yyyy年MM月dd日"));
		// A null view_num is shown as "0".
		viewHolder.tv_like_count.setText(context.getString(R.string.action_like_count, action.view_num == null ? "0" : action.view_num));
		viewHolder.tv_action_type.setText(action.cname);
		// A new listener is attached on every bind so a recycled row opens the item it now shows.
		convertView.setOnClickListener(new OnItemClickListener(action));
		return convertView;
	}

	private class ViewHolder {
		public TextView tv_title;
		public TextView tv_state;
		public TextView tv_time;
		public TextView tv_like_count;
		public ImageView iv_action_bg;
		public TextView tv_action_type;
		public ImageView iv_pass_state;
	}

	// [start] Item点击事件
	private class OnItemClickListener implements View.OnClickListener {
		Action action;

		public OnItemClickListener(Action action) {
			this.action = action;
		}

		@Override
		public void onClick(View v) {
			// A vid of 0 opens the plain details screen with only the id; any other vid opens the
			// vote screen, which is also given vote_url and title.
			if (action.vid == 0) {
				Intent intent = new Intent();
				intent.putExtra("id", action.id);
				intent.setClass(context, ActionDetailsActivity.class);
				context.startActivity(intent);
			} else {
				Intent intent = new Intent();
				intent.putExtra("id", action.id);
				intent.putExtra("url", action.vote_url);
				intent.putExtra("title", action.title);
				intent.setClass(context, ActionVoteDetailsActivity.class);
				context.startActivity(intent);
			}

		}
	}
	// [end] Item点击事件
}
