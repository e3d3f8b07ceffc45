/*
 * Backs a list of topic rows, each showing a horizontal strip of images, a title wrapped in '#', a
 * like count and an image count. setData refreshes or appends inside the same list object the
 * adapter was given, rather than replacing it. getView pads each topic's image list to at least
 * three entries before passing it to the strip. Clicking a row opens DynamicTypeListActivity with
 * the topic's ids and names.
 */
package com.cysanex.adapter;

import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.cysanex.bean.Person;
import com.cysanex.bean.R_ActionTopicList.ActionTopic;
import com.cysanex.tangshanquan.DynamicTypeListActivity;
import com.cysanex.tangshanquan.R;
import com.cysanex.utils.GlobalTools;
import com.cysanex.view.NumHorizontalScrollView;

import java.util.ArrayList;
import java.util.List;

public class ActionTopicAdapter extends BaseAdapter {
	private Context context;
	/**
	 * setData changes this list in place, so it must be non-null and mutable, and the caller's
	 * list changes with it.
	 */
	private List<ActionTopic> actionTopics;

	public ActionTopicAdapter(Context context, List<ActionTopic> actionTopics) {
		this.context = context;
		this.actionTopics = actionTopics;
	}

	@Override
	public int getCount() {
		return actionTopics == null ? 0 : actionTopics.size();
	}

	@Override
	public ActionTopic getItem(int position) {
		if (actionTopics == null || actionTopics.isEmpty()
				|| actionTopics.size() <= position || position < 0) {
			// Out-of-range or missing data yields an empty ActionTopic rather than an exception.
			return new ActionTopic();
		}
		return actionTopics.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	public void setData(List<ActionTopic> actionTopics, int direct) {
		if (actionTopics == null) {
			actionTopics = new ArrayList<ActionTopic>();
		}
		if (direct == GlobalTools.REFRESH) {
			// Refresh clears and refills the same list instead of swapping it, so anyone holding
			// that list sees the new contents; inserting at index 0 of the now-empty list works
			// the same as a plain addAll.
			this.actionTopics.clear();
			this.actionTopics.addAll(0, actionTopics);
		} else {
			this.actionTopics.addAll(actionTopics);
		}
		notifyDataSetChanged();
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder viewHolder = null;
		if (convertView == null) {
			viewHolder = new ViewHolder();
			convertView = LayoutInflater.from(context).inflate(R.layout.action_topic_item, null);
			viewHolder.hsv_img_content = (NumHorizontalScrollView) convertView.findViewById(R.id.hsv_img_content);
			viewHolder.tv_title = (TextView) convertView.findViewById(R.id.tv_title);
			viewHolder.tv_like_num = (TextView) convertView.findViewById(R.id.tv_like_num);
			viewHolder.tv_img_num = (TextView) convertView.findViewById(R.id.tv_img_num);
			convertView.setTag(viewHolder);
		} else {
			viewHolder = (ViewHolder) convertView.getTag();
		}
		final ActionTopic actionTopic = actionTopics.get(position);

		// A null image list is replaced with an empty one and stored back on the topic, so the
		// padding below can add to it.
		if (actionTopic.img == null) {
			actionTopic.img = new ArrayList<Person>();
		}

		// Pads to three entries with blank-image Persons; for example, one image gets two
		// placeholders. The padding is written into the topic itself, so later binds find three
		// entries and add nothing.
		if (actionTopic.img.size() < 3) {
			int count = actionTopic.img.size();
			for (int i = 0; i < 3 - count; i++) {
				Person person = new Person();
				person.img = "";
				actionTopic.img.add(person);
			}
		}

		viewHolder.hsv_img_content.setData(actionTopic.img);
		viewHolder.tv_title.setText("#" + actionTopic.name + "#");
		viewHolder.tv_like_num.setText(actionTopic.click_num);
		viewHolder.tv_img_num.setText(actionTopic.img_num);
		viewHolder.hsv_img_content.setIs_touch(false);
		// Each bind attaches a listener for the topic now shown, which keeps recycled rows
		// correct.
		convertView.setOnClickListener(new OnItemClickListener(actionTopic));
		return convertView;
	}

	private class ViewHolder {
		public NumHorizontalScrollView hsv_img_content;
		public TextView tv_title;
		public TextView tv_like_num;
		public TextView tv_img_num;
	}

	// [start] Item点击事件
	private class OnItemClickListener implements View.OnClickListener {
		ActionTopic actionTopic;

		public OnItemClickListener(ActionTopic actionTopic) {
			this.actionTopic = actionTopic;
		}

		@Override
		public void onClick(View v) {
			Intent intent = new Intent();
			intent.setClass(context, DynamicTypeListActivity.class);
			intent.putExtra("topic_id", actionTopic.id);
			intent.putExtra("cate_id", actionTopic.cid);
			intent.putExtra("cate_name", actionTopic.cname);
			intent.putExtra("topic_name", actionTopic.name);
			// The type extra is always 1 from this list.
			intent.putExtra("type", 1);
			context.startActivity(intent);
		}
	}
	// [end] Item点击事件
}
