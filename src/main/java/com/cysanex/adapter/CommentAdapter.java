/*
 * Shows the comments on one dynamic post, each as a single line: "nickname:content", or
 * "nickname回复at_nickname:content" when the comment replies to someone. Names are colored with
 * text_blue. One SpannableStringBuilder is cleared and refilled for every row. A tap on a row
 * passes the comment and its post to the listener set by setListener.
 */
package com.cysanex.adapter;

import android.content.Context;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.style.ForegroundColorSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.cysanex.bean.Comment;
import com.cysanex.bean.R_DynamicNewestList;
import com.cysanex.tangshanquan.R;

import java.util.List;

public class CommentAdapter extends BaseAdapter {

	private Context context;
	private List<Comment> comments;
	private R_DynamicNewestList.Dynamic dynamic;
	private OnCommentItemClickListener listener;
	/**
	 * Shared by all rows; getView must clear it before each use, or the text and spans of earlier
	 * rows would pile up.
	 */
	private SpannableStringBuilder builder = null;

	public CommentAdapter(Context context, List<Comment> comments,R_DynamicNewestList.Dynamic dynamic) {
		this.context = context;
		this.comments = comments;
		this.dynamic = dynamic;
		builder = new SpannableStringBuilder();
	}


	public void setListener(OnCommentItemClickListener listener){
		this.listener = listener;
	}

	@Override
	public int getCount() {
		return comments == null ? 0 : comments.size();
	}

	@Override
	public Comment getItem(int position) {
		return (comments != null && !comments.isEmpty() && comments.size() > position && position >= 0) ? comments.get(position) : null;
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	/**
	 * Replaces the comments and the post together, so the post passed on a click always belongs to
	 * the comments shown.
	 */
	public void setData(List<Comment> comments,R_DynamicNewestList.Dynamic dynamic) {
		this.comments =  comments;
		this.dynamic = dynamic;
		notifyDataSetChanged();
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder viewHolder = null;
		if (convertView == null) {
			viewHolder = new ViewHolder();
			convertView = LayoutInflater.from(context).inflate(R.layout.action_newest_child_item, parent, false);
			viewHolder.tv_content = (TextView) convertView.findViewById(R.id.tv_content);
			convertView.setTag(viewHolder);
		} else {
			viewHolder = (ViewHolder) convertView.getTag();
		}

		final Comment comment = comments.get(position);

		// A null nickname becomes "" in the bean itself, so "null" is not printed and
		// nickname.length() can give the span end.
		if (comment.nickname == null){
			comment.nickname = "";
		}

		builder.clear();

		// A blank or whitespace-only at_nickname is treated as no reply target.
		if (comment.at_nickname == null || comment.at_nickname.trim().equals("")){
			ForegroundColorSpan nickname = new ForegroundColorSpan(context.getResources().getColor(
					R.color.text_blue) );
			builder.append(comment.nickname + ":" + comment.content);
			// The span covers only the name, e.g. nickname "Ann" with content "hi" gives "Ann:hi"
			// with 0–3 colored.
			builder.setSpan(nickname, 0, comment.nickname.length(),  Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
			viewHolder.tv_content.setText(builder);
		}else{
			ForegroundColorSpan nickname = new ForegroundColorSpan(context.getResources().getColor(
					R.color.text_blue) );
			ForegroundColorSpan nickname_at = new ForegroundColorSpan(context.getResources().getColor(
					R.color.text_blue) );
			// title is built only to find where at_nickname ends in the shown text.
			String title = comment.nickname + "回复" + comment.at_nickname;
			builder.append(comment.nickname + "回复" + comment.at_nickname + ":" + comment.content);
			builder.setSpan(nickname, 0, comment.nickname.length(),  Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
			// For "Ann回复Bob", title has length 8 and "Bob" has length 3, so the span covers 5–8,
			// which is exactly the replied-to name.
			builder.setSpan(nickname_at, title.length()- comment.at_nickname.length(), title.length(),  Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
			viewHolder.tv_content.setText(builder);
		}

		convertView.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				if (listener != null){
					listener.onCommentItemClick(comment,dynamic);
				}
			}
		});

		return convertView;
	}

	private class ViewHolder {
		private TextView tv_content;
	}

	public interface OnCommentItemClickListener{
		public void onCommentItemClick(Comment comment,R_DynamicNewestList.Dynamic dynamic);
	}
}
