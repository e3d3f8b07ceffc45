/*
 * Backs a list of the user's replies, one row per reply with no index offset. Tapping a row opens
 * the item the reply was made on. setData replaces or extends the held list, getView binds a
 * recycled row from it, and each bound row gets a listener that holds its reply.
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

import com.cysanex.bean.MyReply;
import com.cysanex.tangshanquan.DynamicDetailsActivity;
import com.cysanex.tangshanquan.HotPointDetailsActivity;
import com.cysanex.tangshanquan.R;
import com.cysanex.utils.BitmapUtil;
import com.cysanex.utils.DateUtils;
import com.cysanex.utils.GlobalTools;

import java.util.ArrayList;
import java.util.List;

public class MyReplyAdapter extends BaseAdapter{

	private Context context;
	private List<MyReply> replies;
	
	public MyReplyAdapter(Context context,List<MyReply> replies){
		this.context=context;
		this.replies=replies;
	}
	
	@Override
	public int getCount() {
		// A null list counts as empty, so no rows are requested.
		return replies==null?0:replies.size();
	}

	@Override
	public MyReply getItem(int position) {
		// Any index outside 0 to size-1, or an empty or null list, returns a new empty reply
		// instead of throwing.
		return replies==null||replies.isEmpty()||replies.size()<=position||position<0?new MyReply():replies.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}
	
	/**
	 * On REFRESH the held list is cleared and refilled in place, so the list passed to the
	 * constructor is the one that changes; any other value appends. Null input counts as empty. A
	 * null held list is first replaced with a new one so that both paths can call clear or addAll.
	 */
	public void setData(List<MyReply> replies,int direct){
		if( replies==null )
			replies=new ArrayList<MyReply>();
		if( this.replies==null )
			this.replies=new ArrayList<MyReply>();
		if( direct==GlobalTools.REFRESH ){
			this.replies.clear();
			this.replies.addAll(0, replies);
		}else{
			this.replies.addAll(replies);
		}
		notifyDataSetChanged();
	}

	private class ViewHolder{
		public ImageView iv_header;
		public ImageView iv_content;
		public TextView tv_nickname;
		public TextView tv_content;
		public TextView tv_time;
	}
	
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		
		ViewHolder viewHolder=null;
		if( convertView==null ){
			viewHolder=new ViewHolder();
			convertView=LayoutInflater.from(context).inflate(R.layout.my_reply_item, null);
			viewHolder.iv_header=(ImageView)convertView.findViewById(R.id.iv_header);
			viewHolder.iv_content=(ImageView) convertView.findViewById(R.id.iv_content);
			viewHolder.tv_nickname=(TextView) convertView.findViewById(R.id.tv_nickname);
			viewHolder.tv_content=(TextView) convertView.findViewById(R.id.tv_content);
			viewHolder.tv_time=(TextView) convertView.findViewById(R.id.tv_time);
			convertView.setTag(viewHolder);
		}else{
			viewHolder=(ViewHolder) convertView.getTag();
		}
		
		// Unlike getItem, this indexes the list directly and relies on the list view asking only
		// for positions below getCount.
		MyReply reply=replies.get(position);
		// operate_type 1 shows text content, anything else shows the image
		if( reply.operate_type==1 ){
			viewHolder.tv_content.setVisibility(View.VISIBLE);
			viewHolder.iv_content.setVisibility(View.GONE);
		}else{
			viewHolder.iv_content.setVisibility(View.VISIBLE);
			viewHolder.tv_content.setVisibility(View.GONE);
		}
		
		BitmapUtil.displayHead(viewHolder.iv_header, reply.avatar, context);
		viewHolder.tv_nickname.setText(reply.nickname);
		viewHolder.tv_content.setText(reply.content);
		viewHolder.tv_time.setText(DateUtils.getDisplayTime(reply.create_time, context));
		
		convertView.setOnClickListener(new OnItemClickListener(reply));
		return convertView;
	}
	
	public class OnItemClickListener implements View.OnClickListener{

		MyReply reply;
		
		public OnItemClickListener(MyReply reply){
			this.reply=reply;
		}
		
		@Override
		public void onClick(View v) {
			// type 0 opens a hot point by point_id and type 1 opens a topic by id, both taken from
			// o_id. Any other type makes the tap do nothing.
			if( reply.type==0 ){
				Intent intent = new Intent();
				intent.putExtra("point_id", reply.o_id );
				intent.setClass(context, HotPointDetailsActivity.class);
				context.startActivity(intent);
			}else if( reply.type==1 ){
				Intent intent = new Intent();
				intent.putExtra("id", reply.o_id);
				intent.setClass(context, DynamicDetailsActivity.class);
				context.startActivity(intent);
			}
		}
		
	}
	
}
