/*
 * Lists hot points with two row layouts, chosen per item. Items without children use
 * hot_point_item2, with body text and a details link; items with children use hot_point_item, with
 * a nested HotPointChildAdapter list. getItemViewType picks the type and getView inflates and
 * fills the matching layout, so recycled rows always match their type. setData appends, replaces
 * or prepends items depending on the direct flag. Tapping a row or the details link opens
 * HotPointDetailsActivity with the item's id under point_id.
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
import com.cysanex.utils.DateUtils;
import com.cysanex.utils.GlobalTools;
import com.cysanex.view.NoScrollListView;

import java.util.ArrayList;
import java.util.List;

/**
 * 热点列表适配器
 */
public class HotPointAdapter extends BaseAdapter {

    private Context context;
    private List<R_HotPointList.HotPoint> hotPoints;

    public HotPointAdapter(Context context, List<R_HotPointList.HotPoint> hotPoints) {
        this.context = context;
        this.hotPoints = hotPoints;
    }

    /**
     * Returns the live list, not a copy; changes made by the caller show after the next
     * notifyDataSetChanged.
     */
    public List<R_HotPointList.HotPoint> getHotPoints() {
        return hotPoints;
    }


    @Override
    public int getCount() {
        return hotPoints == null ? 0 : hotPoints.size();
    }

    @Override
    public R_HotPointList.HotPoint getItem(int position) {
        // Out-of-range positions yield an empty HotPoint rather than null.
        return hotPoints != null && !hotPoints.isEmpty() && hotPoints.size() > position && position >= 0 ? hotPoints.get(position) : new R_HotPointList.HotPoint();
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    /**
     * GlobalTools.REFRESH appends at the end, GlobalTools.FIREST replaces the list, and every
     * other value inserts the new items at the front in their given order. Null becomes an empty
     * list, so FIREST with null clears the list.
     */
    public void setData(List<R_HotPointList.HotPoint> hotPoints, int direct) {
        if (hotPoints == null) {
            hotPoints = new ArrayList<>();
        }

        if (direct == GlobalTools.REFRESH)
            this.hotPoints.addAll(hotPoints);
        else if (direct == GlobalTools.FIREST)
            this.hotPoints = hotPoints;
        else
            this.hotPoints.addAll(0, hotPoints);

        notifyDataSetChanged();
    }

    @Override
    public int getItemViewType(int position) {
        // A null or empty child list counts as no children.
        R_HotPointList.HotPoint hotPoint = hotPoints.get(position);

        if (hotPoint.child == null || hotPoint.child.isEmpty())
            return IMsgViewType.NO_CHLID;
        else
            return IMsgViewType.HAS_CHLID;
    }

    @Override
    public int getViewTypeCount() {
        // Must equal the number of IMsgViewType values. The list recycles a view only into rows of
        // the same type, and types range from 0 to 1.
        return 2;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        int layout = getItemViewType(position);
        ViewHolder viewHolder;
        if (convertView == null) {
            viewHolder = new ViewHolder();
            if (layout == IMsgViewType.NO_CHLID)
                convertView = LayoutInflater.from(context).inflate(R.layout.hot_point_item2, parent, false);
            else
                convertView = LayoutInflater.from(context).inflate(R.layout.hot_point_item, parent, false);

            // The same lookups run for both layouts; each branch below uses only the views its row
            // type needs.
            viewHolder.tv_time = (TextView) convertView.findViewById(R.id.tv_time);
            viewHolder.iv_cover = (ImageView) convertView.findViewById(R.id.iv_cover);
            viewHolder.tv_title = (TextView) convertView.findViewById(R.id.tv_title);
            viewHolder.lv_child_data = (NoScrollListView) convertView.findViewById(R.id.lv_child_data);
            viewHolder.tv_content = (TextView) convertView.findViewById(R.id.tv_content);
            viewHolder.tv_look_details = (TextView) convertView.findViewById(R.id.tv_look_details);
            convertView.setTag(viewHolder);
        } else {
            viewHolder = (ViewHolder) convertView.getTag();
        }

        R_HotPointList.HotPoint hotPoint = hotPoints.get(position);

        // The cover is reloaded only when the URL stored in the tag differs. The tag is updated
        // right after, so the next bind of the same item skips the load.
        String head = (String) viewHolder.iv_cover.getTag();
        if (head == null || !head.equals(hotPoint.cover_img)) {
            BitmapUtil.display(viewHolder.iv_cover, hotPoint.cover_img, context);
            viewHolder.iv_cover.setTag(hotPoint.cover_img);
        }

        viewHolder.tv_time.setText(DateUtils.getDisplayTime(hotPoint.publish_time, context));
        viewHolder.tv_title.setText(hotPoint.title);

        if (layout == IMsgViewType.NO_CHLID) {
            viewHolder.tv_content.setText(hotPoint.content);
            viewHolder.tv_look_details.setOnClickListener(new OnItemOnClickListener(hotPoint));
        } else {
            // The nested adapter is found through getAdapter. It is created on a row's first bind
            // and afterwards only given the new child list.
            HotPointChildAdapter adapter = (HotPointChildAdapter) viewHolder.lv_child_data.getAdapter();
            if (adapter == null) {
                adapter = new HotPointChildAdapter(context, hotPoint.child);
                viewHolder.lv_child_data.setAdapter(adapter);
            } else {
                adapter.setData(hotPoint.child);
            }
        }

        // A fresh listener per bind, so a recycled row opens the item it currently shows.
        convertView.setOnClickListener(new OnItemOnClickListener(hotPoint));
        return convertView;
    }

    private class ViewHolder {
        private TextView tv_time;
        public ImageView iv_cover;
        public TextView tv_title;
        public TextView tv_content;
        public TextView tv_look_details;
        public NoScrollListView lv_child_data;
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
            intent.putExtra("point_id", hotPoint.id);
            context.startActivity(intent);
        }
    }

    /**
     * These values double as view type indexes for getItemViewType.
     */
    private interface IMsgViewType {
        int NO_CHLID = 0;
        int HAS_CHLID = 1;
    }
}
