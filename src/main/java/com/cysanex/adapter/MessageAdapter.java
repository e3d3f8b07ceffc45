/*
 * Shows notification rows for likes and replies: sender avatar, nickname, time, and either the
 * related post's image or its text. Each bind resets the visibility of every view that switches,
 * because a recycled row may have held the other kind. setData replaces the list on REFRESH and
 * appends otherwise.
 */
package com.cysanex.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.cysanex.bean.Message;
import com.cysanex.tangshanquan.R;
import com.cysanex.utils.BitmapUtil;
import com.cysanex.utils.DateUtils;
import com.cysanex.utils.GlobalTools;

import java.util.ArrayList;
import java.util.List;

public class MessageAdapter extends BaseAdapter {
    private List<Message> messages;
    private Context context;

    public MessageAdapter(Context context, List<Message> messages) {
        this.context = context;
        this.messages = messages;
    }

    @Override
    public int getCount() {
        return messages == null ? 0 : messages.size();
    }

    /**
     * Out-of-range positions or an empty list return a new blank Message.
     */
    @Override
    public Message getItem(int position) {
        return messages == null || messages.isEmpty() || messages.size() <= position || position < 0 ? new Message(): messages.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    /**
     * A null page counts as empty; on REFRESH the caller's list object becomes the adapter's list,
     * and any other direct value appends to the current list.
     */
    public void setData(List<Message> messages, int direct) {
        if (messages == null) {
            messages = new ArrayList<>();
        }
        if(direct == GlobalTools.REFRESH) {
            this.messages = messages;
        } else {
            this.messages.addAll(messages);
        }
        notifyDataSetChanged();
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder viewHolder;
        if (convertView == null) {
            viewHolder = new ViewHolder();
            // Inflating with the parent and false takes the parent's layout params without
            // attaching the row.
            convertView = LayoutInflater.from(context).inflate(R.layout.message_item, parent, false);
            viewHolder.iv_avatar = (ImageView) convertView.findViewById(R.id.iv_avatar);
            viewHolder.tv_nickname = (TextView) convertView.findViewById(R.id.tv_nickname);
            viewHolder.tv_reply_content = (TextView) convertView.findViewById(R.id.tv_reply_content);
            viewHolder.tv_time = (TextView) convertView.findViewById(R.id.tv_time);
            viewHolder.iv_like = (ImageView) convertView.findViewById(R.id.iv_like);
            viewHolder.iv_comment_content = (ImageView) convertView.findViewById(R.id.iv_comment_content);
            viewHolder.tv_comment_content = (TextView) convertView.findViewById(R.id.tv_comment_content);
            convertView.setTag(viewHolder);
        } else {
            viewHolder = (ViewHolder) convertView.getTag();
        }
        Message message = messages.get(position);

        // The avatar loads on every bind, with no tag check, so scrolling back to a row requests
        // it again.
        BitmapUtil.displayHead(viewHolder.iv_avatar, message.avatar, context);

        viewHolder.tv_nickname.setText(message.nickname);
        viewHolder.tv_reply_content.setText(message.content);
        viewHolder.tv_time.setText(DateUtils.getDisplayTime(message.create_time, context));

        // type 为 0 表示点赞，否则为回复
        if(message.type == 0) {
            viewHolder.iv_like.setVisibility(View.VISIBLE);
            viewHolder.tv_reply_content.setVisibility(View.GONE);
        } else {
            // Any type other than 0 takes this branch and shows the reply text.
            viewHolder.iv_like.setVisibility(View.GONE);
            viewHolder.tv_reply_content.setVisibility(View.VISIBLE);
        }
        // A non-empty image takes priority over the post text: the image shows and the text hides,
        // while a null or empty image shows dynamic_content instead. The image goes through the
        // same head loader used for avatars.
        if(message.image != null && ! message.image.equals("")) {
            BitmapUtil.displayHead(viewHolder.iv_comment_content, message.image, context);
            viewHolder.iv_comment_content.setVisibility(View.VISIBLE);
            viewHolder.tv_comment_content.setVisibility(View.GONE);
        } else {
            viewHolder.iv_comment_content.setVisibility(View.GONE);
            viewHolder.tv_comment_content.setVisibility(View.VISIBLE);
            viewHolder.tv_comment_content.setText(message.dynamic_content);
        }
        return convertView;
    }

    private class ViewHolder {
        public ImageView iv_avatar;
        public TextView tv_nickname;
        public TextView tv_reply_content;
        public TextView tv_time;
        public ImageView iv_like;
        public ImageView iv_comment_content;
        public TextView tv_comment_content;
    }
}
