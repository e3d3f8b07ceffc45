/*
 * Backs a list of the user's published topics. A fixed leading row opens a category picker, and
 * one row per topic follows, grouped visually by day. getCount and getItem shift every topic index
 * by one to make room for that leading row, and getView applies the same offset when it compares
 * each topic's day with the topic before it. setData either replaces or extends the backing list
 * and then notifies the list view. Each bound row gets its own click listener that holds its topic
 * and row index.
 */
package com.cysanex.adapter;

import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.cysanex.bean.MyPulishTopic;
import com.cysanex.tangshanquan.DynamicCategoryActivity;
import com.cysanex.tangshanquan.DynamicDetailsActivity;
import com.cysanex.tangshanquan.R;
import com.cysanex.utils.BitmapUtil;
import com.cysanex.utils.DateUtils;
import com.cysanex.utils.GlobalTools;

import java.util.ArrayList;
import java.util.List;

public class MyPulishAdapter extends BaseAdapter{

	private Context context;
	private List<MyPulishTopic> topics;
	
	public MyPulishAdapter(Context context,List<MyPulishTopic> topics) {
		this.context=context;
		this.topics=topics;
	}
	
	@Override
	public int getCount() {
		// One extra row is always counted for the leading entry, so a null list still gives 1 row
		// and three topics give 4.
		return topics==null?1:topics.size()+1;
	}

	@Override
	public MyPulishTopic getItem(int position) {
		// Row n maps to topic n-1, so with 3 topics rows 1 to 3 give topics 0 to 2. Row 0, an
		// out-of-range row or an empty or null list returns a new empty topic instead of throwing.
		return topics==null||topics.isEmpty()||topics.size()<position||position<1?new MyPulishTopic():topics.get(position-1);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}
	
	/**
	 * REFRESH swaps in the given list reference, and any other direct value appends to the current
	 * list. A null argument is treated as an empty list.
	 */
	public void setData(List<MyPulishTopic> topics,int direct){
		if( topics==null )
			topics=new ArrayList<MyPulishTopic>();
		if( direct==GlobalTools.REFRESH )
			this.topics=topics;
		else
			this.topics.addAll(topics);
		notifyDataSetChanged();
	}
	
	private class ViewHolder{
		public LinearLayout ll_time;
		public TextView tv_day;
		public TextView tv_month;
		public ImageView iv_img;
		public TextView tv_content;
		public TextView tv_like;
		public TextView tv_comment;
	}
	
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {

		// Rows are recycled, so every branch below resets visibility as well as text. Otherwise a
		// recycled row could keep hidden fields or a hidden date column from its last use.
		ViewHolder viewHolder=null;
		if( convertView==null ){
			viewHolder=new ViewHolder();
			convertView=LayoutInflater.from(context).inflate(R.layout.my_pulish_item,null);
			viewHolder.ll_time=(LinearLayout) convertView.findViewById(R.id.ll_time);
			viewHolder.tv_day=(TextView) convertView.findViewById(R.id.tv_day);
			viewHolder.tv_month=(TextView) convertView.findViewById(R.id.tv_month);
			viewHolder.iv_img=(ImageView) convertView.findViewById(R.id.iv_img);
			viewHolder.tv_content=(TextView) convertView.findViewById(R.id.tv_content);
			viewHolder.tv_like=(TextView) convertView.findViewById(R.id.tv_like);
			viewHolder.tv_comment=(TextView) convertView.findViewById(R.id.tv_comment);
			convertView.setTag(viewHolder);
		}else{
			viewHolder=(ViewHolder) convertView.getTag();
		}
		MyPulishTopic topic=null;
		// The first row is the "publish new" entry; topics start at row 1
		if( position==0){
			viewHolder.tv_day.setText("今天");
			viewHolder.tv_month.setText("");
			// The leading row shows a fixed day label and a camera icon, with every other field
			// blanked and hidden.
			viewHolder.iv_img.setImageResource(R.mipmap.my_pulish_camera);
			viewHolder.tv_content.setText("");
			viewHolder.tv_like.setText("");
			viewHolder.tv_comment.setText("");
			viewHolder.tv_month.setVisibility(View.GONE);
			viewHolder.tv_like.setVisibility(View.GONE);
			viewHolder.tv_comment.setVisibility(View.GONE);
			viewHolder.ll_time.setVisibility(View.VISIBLE);
		}else if( position==1 ){
			topic=topics.get(position-1);
			viewHolder.tv_day.setText(DateUtils.getDisplayDay(topic.audit_time,context));
			viewHolder.tv_month.setText(DateUtils.getDisplayMonth(topic.audit_time,context));
			viewHolder.tv_month.setVisibility(View.VISIBLE);
			viewHolder.tv_like.setVisibility(View.VISIBLE);
			viewHolder.tv_comment.setVisibility(View.VISIBLE);
			
			BitmapUtil.display(viewHolder.iv_img, topic.hot_img, context);
			viewHolder.tv_content.setText(topic.content);
			viewHolder.tv_like.setText(topic.click_num);
			viewHolder.tv_comment.setText(topic.com_num);
			viewHolder.ll_time.setVisibility(View.VISIBLE);
		}else{
			// From row 2 on, the previous topic is read so that rows sharing a display day form
			// one group; for row 3 that means topics 1 and 2. INVISIBLE rather than GONE keeps the
			// date column's space, so the content stays aligned across rows.
			MyPulishTopic topicPre=topics.get(position-2);
			topic=topics.get(position-1);
			String lastDay=DateUtils.getDisplayDay(topicPre.audit_time, context);
			String day=DateUtils.getDisplayDay(topic.audit_time, context);
			// Hide the date column when the previous topic was on the same day
			if( lastDay.compareTo(day)==0 ){
				viewHolder.ll_time.setVisibility(View.INVISIBLE);
			}else{
				viewHolder.ll_time.setVisibility(View.VISIBLE);
			}
			viewHolder.tv_day.setText(day);
			viewHolder.tv_month.setText(DateUtils.getDisplayMonth(topic.audit_time,context));
			viewHolder.tv_month.setVisibility(View.VISIBLE);
			viewHolder.tv_like.setVisibility(View.VISIBLE);
			viewHolder.tv_comment.setVisibility(View.VISIBLE);
			
			BitmapUtil.display(viewHolder.iv_img, topic.hot_img, context);
			viewHolder.tv_content.setText(topic.content);
			viewHolder.tv_like.setText(topic.click_num);
			viewHolder.tv_comment.setText(topic.com_num);
		}
		
		// topic is still null for row 0, and the listener checks the position before it touches
		// the topic.
		convertView.setOnClickListener(new OnItemClickListener(topic,position));
		return convertView;
	}

	private class OnItemClickListener implements View.OnClickListener{

		MyPulishTopic topic;
		int position;
		
		public OnItemClickListener(MyPulishTopic topic,int position){
			this.topic=topic;
			this.position=position;
		}
		
		@Override
		public void onClick(View v) {
			// Row 0 opens the category screen with type 0. Every other row opens the details
			// screen with that topic's id.
			if( position==0 ){
				Intent intent = new Intent();
				intent.putExtra("type",0);
				intent.setClass(context, DynamicCategoryActivity.class);
				context.startActivity(intent);
			}else{
				Intent intent = new Intent();
				intent.putExtra("id",topic.id );
				intent.setClass(context, DynamicDetailsActivity.class);
				context.startActivity(intent);
			}
		}
		
	}
	
}
