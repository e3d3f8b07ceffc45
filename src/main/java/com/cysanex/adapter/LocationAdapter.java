/*
 * Lists map search suggestions below a fixed first row that means no location is shown. Positions
 * are shifted by one against poiInfos in getCount, getItem and getView alike. A tap on any row
 * passes that row's suggestion, or null for the first row, to the registered
 * OnLocationClickListener, and nothing happens if none is set. setData only appends, and clear
 * resets to an empty list.
 */
package com.cysanex.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.baidu.mapapi.search.sug.SuggestionResult;
import com.cysanex.tangshanquan.R;

import java.util.ArrayList;
import java.util.List;

public class LocationAdapter extends BaseAdapter {
    private List<SuggestionResult.SuggestionInfo> poiInfos;
    private Context context;
    private OnLocationClickListener listener;

    public LocationAdapter(Context context, List<SuggestionResult.SuggestionInfo> poiInfos) {
        this.context = context;
        this.poiInfos = poiInfos;
    }

    public void setOnLocationClickListener(OnLocationClickListener listener) {
        this.listener = listener;
    }

    @Override
    public int getCount() {
        // One extra row for the fixed entry: 3 suggestions give a count of 4, and with no list at
        // all the fixed row still shows.
        return poiInfos == null ? 1 : poiInfos.size() + 1;
    }

    @Override
    public SuggestionResult.SuggestionInfo getItem(int position) {
        // Position 0 and positions past the data give null; with 3 suggestions, position 3 maps to
        // index 2 and position 4 gives null.
        return poiInfos == null || poiInfos.isEmpty() ||  poiInfos.size() < position || position < 1  ? null : poiInfos.get(position - 1);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    /**
     * Results pile up across calls, so call clear first to replace them; a null argument adds
     * nothing.
     */
    public void setData(List<SuggestionResult.SuggestionInfo> poiInfos) {
        if (poiInfos == null) {
            poiInfos = new ArrayList<>();
        }
        if(this.poiInfos == null) {
            this.poiInfos = new ArrayList<>();
        }
        this.poiInfos.addAll(poiInfos);
        notifyDataSetChanged();
    }

    public void clear() {
        this.poiInfos = new ArrayList<>();
        notifyDataSetChanged();
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder viewHolder;
        if (convertView == null) {
            viewHolder = new ViewHolder();
            convertView = LayoutInflater.from(context).inflate(R.layout.location_search_item, null);
            viewHolder.tv_name = (TextView) convertView.findViewById(R.id.tv_name);
            viewHolder.tv_address = (TextView) convertView.findViewById(R.id.tv_address);
            convertView.setTag(viewHolder);
        } else {
            viewHolder = (ViewHolder) convertView.getTag();
        }
        SuggestionResult.SuggestionInfo poiInfo = null;
        // 第一项固定为“不显示位置”，其余项依次对应搜索结果
        if (position == 0) {
            viewHolder.tv_name.setText("不显示位置");
            // Address visibility is set in both branches because a recycled row may come from the
            // other kind.
            viewHolder.tv_address.setVisibility(View.GONE);
            // poiInfo is still null here, so the listener receives null for this row.
            convertView.setOnClickListener(new OnItemClickListener(poiInfo));
        } else {
            poiInfo = poiInfos.get(position - 1);
            viewHolder.tv_name.setText(poiInfo.key);
            // City and district are joined with no separator.
            viewHolder.tv_address.setText(poiInfo.city + poiInfo.district);
            viewHolder.tv_address.setVisibility(View.VISIBLE);
            convertView.setOnClickListener(new OnItemClickListener(poiInfo));
        }
        return convertView;
    }

    private class ViewHolder {
        private TextView tv_name;
        private TextView tv_address;
    }

    private class OnItemClickListener implements View.OnClickListener {
        SuggestionResult.SuggestionInfo poiInfo;
        public OnItemClickListener(SuggestionResult.SuggestionInfo poiInfo) {
            this.poiInfo = poiInfo;
        }

        @Override
        public void onClick(View view) {
            if(listener != null) {
                listener.onLocationClick(poiInfo);
            }
        }
    }

    public interface OnLocationClickListener {
        void onLocationClick(SuggestionResult.SuggestionInfo poiInfo);
    }
}
