/*
 * Shows a list of Person rows with avatar, a nickname carrying a sex icon, and a display time
 * taken from audit_time. Callers feed pages through setData, which replaces the list on a refresh
 * and appends otherwise, then redraws.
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

public class JoinAdapter extends BaseAdapter {
    private List<Person> likes;
    private Context context;

    public JoinAdapter(Context context, List<Person> likes) {
        this.context = context;
        this.likes = likes;
    }

    @Override
    public int getCount() {
        return likes == null ? 0 : likes.size();
    }

    /**
     * Out-of-range positions or an empty list yield a new blank Person rather than null or an
     * exception.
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
     * A null page counts as empty. On REFRESH the adapter keeps the caller's list object itself,
     * so later appends add to that same object; any other direct value appends to the current
     * list.
     */
    public void setData(List<Person> likes, int direct) {
        if (likes == null) {
            likes = new ArrayList<>();
        }
        if(direct == GlobalTools.REFRESH) {
            this.likes = likes;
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
            // Inflating with the parent and false gives the row the parent's layout params without
            // attaching it; the list attaches it.
            convertView = LayoutInflater.from(context).inflate(R.layout.like_item, parent, false);
            viewHolder.iv_avatar = (ImageView) convertView.findViewById(R.id.iv_avatar);
            viewHolder.tv_nickname = (TextView) convertView.findViewById(R.id.tv_nickname);
            viewHolder.tv_time = (TextView) convertView.findViewById(R.id.tv_time);
            convertView.setTag(viewHolder);
        } else {
            viewHolder = (ViewHolder) convertView.getTag();
        }
        Person like = likes.get(position);
        // The avatar URL is kept as the view's tag so a rebind with the same URL skips another
        // load, while a recycled view showing a different URL loads again.
        String avatar = (String) viewHolder.iv_avatar.getTag();
        if(avatar == null || ! avatar.equals(like.avatar)) {
            BitmapUtil.displayHead(viewHolder.iv_avatar, like.avatar, context);
            viewHolder.iv_avatar.setTag(like.avatar);
        }

        viewHolder.tv_nickname.setText(like.nickname);
        // Only sex 1 gets the man icon; every other value, including 0, gets the women icon.
        if(like.sex == 1) {
            viewHolder.tv_nickname.setCompoundDrawablesWithIntrinsicBounds(null, null, context.getResources().getDrawable(R.mipmap.man), null);
        } else {
            viewHolder.tv_nickname.setCompoundDrawablesWithIntrinsicBounds(null, null, context.getResources().getDrawable(R.mipmap.women), null);
        }

        viewHolder.tv_time.setText(DateUtils.getDisplayTime(like.audit_time, context));
        return convertView;
    }

    private class ViewHolder {
        public ImageView iv_avatar;
        public TextView tv_nickname;
        public TextView tv_time;
    }
}
