/*
 * Shows a grid of images taken from each Person's img URL. A recycled cell reloads its image only
 * when the URL changes. Tapping any cell opens ImagePagerActivity with the URLs of all items and
 * the index of the tapped one, so the pager can start at that image.
 */
package com.cysanex.adapter;

import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;

import com.cysanex.bean.Person;
import com.cysanex.tangshanquan.ImagePagerActivity;
import com.cysanex.tangshanquan.R;
import com.cysanex.utils.BitmapUtil;

import java.util.ArrayList;
import java.util.List;

public class GridImageAdapter extends BaseAdapter {

	private Context context;
	private List<Person> baseImages;

	public GridImageAdapter(Context context, List<Person> baseImages) {
		this.context = context;
		this.baseImages = baseImages;
	}

	@Override
	public int getCount() {
		return baseImages == null ? 0 : baseImages.size();
	}

	@Override
	public Person getItem(int position) {
		return (baseImages != null && !baseImages.isEmpty() && baseImages.size() > position && position >= 0) ? baseImages.get(position) : null;
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	public void setData(List<Person> newbeens) {
		// A null list is accepted and gives zero cells through getCount.
		baseImages = newbeens;
		notifyDataSetChanged();
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		ViewHolder viewHolder = null;
		if (convertView == null) {
			viewHolder = new ViewHolder();
			convertView = LayoutInflater.from(context).inflate(R.layout.single_grid_item, null);
			viewHolder.iv_img = (ImageView) convertView.findViewById(R.id.iv_img);
			convertView.setTag(viewHolder);
		} else {
			viewHolder = (ViewHolder) convertView.getTag();
		}
		Person image = baseImages.get(position);
		// The tag remembers the URL this recycled view last loaded, which avoids loading the same
		// image again.
		String avatar = (String) viewHolder.iv_img.getTag();
		if (avatar == null || !avatar.equals(image.img)) {
			BitmapUtil.displayHead(viewHolder.iv_img, image.img, context);
			viewHolder.iv_img.setTag(image.img);
		}
		convertView.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				// The URL list is built at tap time from the current data, so it reflects any
				// setData made after the row was bound.
				ArrayList<String> urls = new ArrayList<String>();
				for (int i = 0; i < baseImages.size(); i++) {
					urls.add(baseImages.get(i).img);
				}
				Intent intent = new Intent(context, ImagePagerActivity.class);
				intent.putStringArrayListExtra("image_urls", urls);
				// position is captured as final, e.g. tapping the third cell sends image_index 2,
				// which matches its place in image_urls.
				intent.putExtra("image_index", position);
				context.startActivity(intent);
			}
		});
		return convertView;
	}

	private class ViewHolder {
		public ImageView iv_img;
	}
}
