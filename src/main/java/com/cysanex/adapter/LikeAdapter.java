/*
 * Same row layout and binding as the join list, but the time comes from create_time and setData
 * never replaces the list: a refresh prepends the new page and a load-more appends it. Rows reuse
 * views through a ViewHolder and skip reloading an avatar whose URL already matches the view's
 * tag.
 */
package com.cysanex.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.cysanex.bean.Person;
import com.cysanex.tangshanquan.R;
import com.cysanex.utils.BitmapUtil;
import com.cysanex.utils.DateUtils;
import com.cysanex.utils.GlobalTools;

import java.util.ArrayList;
import java.util.List;

public class LikeAdapter extends BaseAdapter {
    private List<Person> likes;
    private Context context;

    public LikeAdapter(Context context, List<Person> likes) {
        this.context = context;
        this.likes = likes;
    }

    @Override
    public int getCount() {
        return likes == null ? 0 : likes.size();
    }

    /**
     * Out-of-range positions or an empty list give a new blank Person.
     */
    @Override
    public Person getItem(int position) {
        return likes == null || likes.isEmpty() || likes.size() <= position || position < 0 ? new Person(): likes.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    /**
     * With a current list of A,B and a page of C, REFRESH gives C,A,B and any other direct gives
     * A,B,C. No duplicate check is made, so refreshing with the same page twice lists it twice. A
     * null page adds nothing.
     */
    public void setData(List<Person> likes, int direct) {
        if (likes == null) {
            likes = new ArrayList<>();
        }
        if(direct == GlobalTools.REFRESH) {
            this.likes.addAll(0, likes);
        } else {
            this.likes.addAll(likes);
        }
        notifyDataSetChanged();
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder viewHolder;
        if (convertView == null) {
            viewHolder = new ViewHolder();
            convertView = LayoutInflater.from(context).inflate(R.layout.like_item, parent, false);
            viewHolder.iv_avatar = (ImageView) convertView.findViewById(R.id.iv_avatar);
            viewHolder.tv_nickname = (TextView) convertView.findViewById(R.id.tv_nickname);
            viewHolder.tv_time = (TextView) convertView.findViewById(R.id.tv_time);
            convertView.setTag(viewHolder);
        } else {
            viewHolder = (ViewHolder) convertView.getTag();
        }
        Person like = likes.get(position);
        // The tag holds the last avatar URL requested for this view, so a matching URL skips the
        // load.
        String avatar = (String) viewHolder.iv_avatar.getTag();
        if(avatar == null || ! avatar.equals(like.avatar)) {
            BitmapUtil.displayHead(viewHolder.iv_avatar, like.avatar, context);
            viewHolder.iv_avatar.setTag(like.avatar);
        }

        viewHolder.tv_nickname.setText(like.nickname);
        // Any sex value other than 1 shows the women icon.
        if(like.sex == 1) {
            viewHolder.tv_nickname.setCompoundDrawablesWithIntrinsicBounds(null, null, context.getResources().getDrawable(R.mipmap.man), null);
        } else {
            viewHolder.tv_nickname.setCompoundDrawablesWithIntrinsicBounds(null, null, context.getResources().getDrawable(R.mipmap.women), null);
        }

        viewHolder.tv_time.setText(DateUtils.getDisplayTime(like.create_time, context));
        return convertView;
    }

    private class ViewHolder {
        public ImageView iv_avatar;
        public TextView tv_nickname;
        public TextView tv_time;
    }
}
