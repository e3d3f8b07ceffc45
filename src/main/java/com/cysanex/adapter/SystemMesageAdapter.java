/*
 * Lists system messages in one of two row layouts chosen for each message. A message whose type is
 * 2 gets a picture-and-text row with cover_logo, an HTML title and a forward link. Any other
 * message gets a text row with editor_logo and HTML content. setData either replaces the list on
 * GlobalTools.REFRESH or appends to it for any other direction, then refreshes the list. Tapping
 * the forward link opens SysMessageDetailsActivity with the message under the "message" extra.
 */
package com.cysanex.adapter;

import android.content.Context;
import android.content.Intent;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.cysanex.bean.SysMessage;
import com.cysanex.tangshanquan.R;
import com.cysanex.tangshanquan.SysMessageDetailsActivity;
import com.cysanex.utils.BitmapUtil;
import com.cysanex.utils.DateUtils;
import com.cysanex.utils.GlobalTools;

import java.util.ArrayList;
import java.util.List;

public class SystemMesageAdapter extends BaseAdapter
{
	private Context context;
	private List<SysMessage> messages;

	public SystemMesageAdapter(Context context, List<SysMessage> messages)
	{
		super();
		this.context = context;
		this.messages = messages;
	}

	@Override
	public int getCount()
	{
		return messages == null ? 0 : messages.size();
	}

	@Override
	public SysMessage getItem(int position)
	{
		// Returns an empty SysMessage instead of null for a null list or an out-of-range position,
		// so callers can read its fields without a null check.
		return (messages == null || messages.isEmpty() || (messages.size() <= position) || (position < 0)) ? new SysMessage()
				: messages.get(position);
	}

	@Override
	public long getItemId(int position)
	{
		return position;
	}

	public void setData(List<SysMessage> messages, int direct)
	{
		// A null page becomes an empty list, so a REFRESH with no data clears the rows and an
		// append with no data adds nothing.
		messages = messages == null ? new ArrayList<SysMessage>() : messages;
		if (direct == GlobalTools.REFRESH)
		{
			this.messages = messages;
		}
		else
		{
			// Appending changes the list object the adapter holds now, which is either the
			// caller's list from the constructor or the list from the last refresh.
			this.messages.addAll(messages);
		}

		notifyDataSetChanged();
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent)
	{
		final SysMessage message = messages.get(position);
		// The view type chooses both the layout inflated here and the way it is filled below.
		// Because getViewTypeCount reports 2, the framework only passes back a convertView of the
		// same type, so the holder taken from its tag always matches its layout.
		int type = getItemViewType(position);

		ViewHolder viewHolder;

		if (convertView == null)
		{

			viewHolder = new ViewHolder();

			if (type == 0)
			{
				convertView = LayoutInflater.from(context).inflate(R.layout.sys_msg_pic_text, parent, false);
				viewHolder.tv_time = (TextView) convertView.findViewById(R.id.tv_time);
				viewHolder.iv_pic = (ImageView) convertView.findViewById(R.id.iv_pic);
				viewHolder.tv_content = (TextView) convertView.findViewById(R.id.tv_content);
				viewHolder.tv_forward = (TextView) convertView.findViewById(R.id.tv_forward);
			}
			else
			{
				// The text layout has no forward link, so tv_forward stays null in holders of this
				// type and is only used on the type-0 branch.
				convertView = LayoutInflater.from(context).inflate(R.layout.syt_msg_text, parent, false);
				viewHolder.tv_time = (TextView) convertView.findViewById(R.id.tv_time);
				viewHolder.iv_pic = (ImageView) convertView.findViewById(R.id.iv_pic);
				viewHolder.tv_content = (TextView) convertView.findViewById(R.id.tv_content);
			}

			convertView.setTag(viewHolder);
		}
		else
		{
			viewHolder = (ViewHolder) convertView.getTag();
		}

		if (type == 0)
		{
			viewHolder.tv_time.setText(DateUtils.format(message.create_time, "yyyy-MM-dd HH:mm:ss"));
			BitmapUtil.display(viewHolder.iv_pic, message.cover_logo, context);
			viewHolder.tv_content.setText(Html.fromHtml(message.title));
			// A new listener is set on every bind, so a recycled row forwards the message it shows
			// now, not the one it was built for.
			viewHolder.tv_forward.setOnClickListener(new View.OnClickListener()
			{
				@Override
				public void onClick(View v)
				{
					loadToMessageDetails(message);
				}
			});
		}
		else
		{
			viewHolder.tv_time.setText(DateUtils.format(message.create_time, "yyyy-MM-dd HH:mm:ss"));
			BitmapUtil.displayHead(viewHolder.iv_pic, message.editor_logo, context);
			// Null content is shown as empty text instead of being passed to Html.fromHtml.
			viewHolder.tv_content.setText(Html.fromHtml((message.content==null) ? "" : message.content));
		}

		return convertView;
	}

	@Override
	public int getItemViewType(int position)
	{
		// Type 2 messages use the picture-and-text layout
		SysMessage message = messages.get(position);
		// Every type other than 2 maps to 1, so the result always stays within
		// 0..getViewTypeCount()-1.
		return message.type == 2 ? 0 : 1;
	}

	@Override
	public int getViewTypeCount()
	{
		return 2;
	}

	private class ViewHolder
	{
		public TextView tv_time;
		public ImageView iv_pic;
		public TextView tv_content;
		public TextView tv_forward;
	}

	private void loadToMessageDetails(SysMessage message)
	{
		Intent intent = new Intent();
		// This putExtra overload only compiles if SysMessage is Serializable or Parcelable.
		intent.putExtra("message", message);
		intent.setClass(context, SysMessageDetailsActivity.class);
		context.startActivity(intent);
	}
}
