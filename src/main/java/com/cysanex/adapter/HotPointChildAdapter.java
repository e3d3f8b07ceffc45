/*
 * Fills the nested list inside a hot-point row with its child items, each showing a title and a
 * cover image. HotPointAdapter creates one per row and later swaps in a new list with setData,
 * which redraws. Tapping a child opens HotPointDetailsActivity with that child's id under
 * point_id, the same route the parent rows use.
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

import com.cysanex.bean.R_HotPointList;
import com.cysanex.tangshanquan.HotPointDetailsActivity;
import com.cysanex.tangshanquan.R;
import com.cysanex.utils.BitmapUtil;

import java.util.List;

public class HotPointChildAdapter extends BaseAdapter {
    private Context context;
    private List<R_HotPointList.HotPoint> hotPointChilds;

    public HotPointChildAdapter(Context context, List<R_HotPointList.HotPoint> hotPointChilds) {
        this.context = context;
        this.hotPointChilds = hotPointChilds;
    }

    @Override
    public int getCount() {
        return hotPointChilds == null ? 0 : hotPointChilds.size();
    }

    @Override
    public R_HotPointList.HotPoint getItem(int position) {
        // Out-of-range positions, or a null or empty list, return null.
        return hotPointChilds != null && !hotPointChilds.isEmpty() && hotPointChilds.size() > position && position >= 0 ? hotPointChilds.get(position) : null;
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    public void setData(List<R_HotPointList.HotPoint> hotPoints) {
        // Stores the reference as given; with a null list getCount returns 0.
        this.hotPointChilds = hotPoints;
        notifyDataSetChanged();
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder viewHolder;
        if (convertView == null) {
            viewHolder = new ViewHolder();
            convertView = LayoutInflater.from(context).inflate(R.layout.hot_point_child_item, parent, false);
            viewHolder.tv_title = (TextView) convertView.findViewById(R.id.tv_title);
            viewHolder.iv_cover = (ImageView) convertView.findViewById(R.id.iv_cover);
            convertView.setTag(viewHolder);
        } else {
            viewHolder = (ViewHolder) convertView.getTag();
        }

        R_HotPointList.HotPoint child = hotPointChilds.get(position);
        viewHolder.tv_title.setText(child.title);
        // Unlike the parent adapter, the cover is requested on every bind, with no tag check.
        BitmapUtil.display(viewHolder.iv_cover, child.cover_img, context);

        // The listener is rebuilt on each bind so it carries the child now shown in the row.
        convertView.setOnClickListener(new OnItemOnClickListener(child));
        return convertView;
    }

    private class ViewHolder {
        public TextView tv_title;
        public ImageView iv_cover;
    }

    private class OnItemOnClickListener implements View.OnClickListener {

        R_HotPointList.HotPoint hotPoint;

        public OnItemOnClickListener(R_HotPointList.HotPoint hotPoint) {
            this.hotPoint = hotPoint;
        }

        @Override
        public void onClick(View v) {
            Intent intent = new Intent();
            intent.setClass(context, HotPointDetailsActivity.class);
            // The point_id key matches the one HotPointAdapter sends, so both lead to the same
            // detail screen.
            intent.putExtra("point_id", hotPoint.id);
            context.startActivity(intent);
        }
    }

}
