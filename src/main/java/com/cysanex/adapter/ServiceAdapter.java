/*
 * Shows Convenience categories as a grid padded with blank cells so the count is always a multiple
 * of four. A tap on a real cell opens MerchantListActivity with that Convenience; blank cells have
 * no click action.
 */
package com.cysanex.adapter;

import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.cysanex.bean.Convenience;
import com.cysanex.tangshanquan.MerchantListActivity;
import com.cysanex.tangshanquan.R;

import java.util.List;

public class ServiceAdapter extends BaseAdapter{

	private List<Convenience> conveniences ;

	private Context context;

	public ServiceAdapter(Context context,List<Convenience> conveniences){
		this.context = context;
		this.conveniences = conveniences;
	}
	@Override
	public int getCount() {
		// Pads up to the next multiple of four; e.g. 6 items gives 6 % 4 = 2, so 2 blanks are
		// added and the count is 8. Exactly 8 items stay at 8, and null or empty gives 0.
		int count = 0;
		if (conveniences != null){
			if(conveniences.size() % 4 != 0){
				count = 4 - conveniences.size() % 4;
			}
			count += conveniences.size();
		}
		return count;
	}

	@Override
	public Convenience getItem(int position) {
		// Padding positions fall past the list and get null.
		return (conveniences != null && !conveniences.isEmpty() && conveniences.size() > position && position >= 0) ? conveniences.get(position) : null;
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	public void setData(List<Convenience> conveniences){
		this.conveniences = conveniences;
		notifyDataSetChanged();
	}
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder viewHolder;
		if(convertView == null){
			viewHolder = new ViewHolder();
			convertView = LayoutInflater.from(context).inflate(R.layout.service,null);
			viewHolder.tv_title = convertView.findViewById(R.id.tv_title);
			convertView.setTag(viewHolder);
		}else{
			viewHolder = (ViewHolder) convertView.getTag();
		}
		// Padding cells show an empty title and drop any listener a recycled view still carries
		// from a real cell.
		if(position >= conveniences.size()){
			viewHolder.tv_title.setText("");
			convertView.setOnClickListener(null);
		}else{
			// Final so the anonymous listener can capture this cell's item.
			final Convenience convenience = conveniences.get(position);
			viewHolder.tv_title.setText(convenience.cate_name);
			convertView.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					loadToMerchantList(convenience);
				}
			});
		}
		return convertView;
	}
	private void loadToMerchantList(Convenience convenience){
		Intent intent = new Intent();
		// The Convenience object goes into the intent whole, so putExtra requires it to be
		// Serializable or Parcelable.
		intent.putExtra("convenience",convenience);
		intent.setClass(context,MerchantListActivity.class);
		context.startActivity(intent);
	}
	private class ViewHolder{
		public TextView tv_title;
	}
}
