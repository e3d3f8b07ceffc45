/*
 * Shows a grid of image tiles, one for each Person entry, loading each entry's file field through
 * BitmapUtil.display into the tile's ImageView. addImages replaces the held list rather than
 * adding to it. It then refreshes the grid so that getCount is read again and every tile is
 * rebound.
 */
package com.cysanex.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;

import com.cysanex.bean.Person;
import com.cysanex.tangshanquan.R;
import com.cysanex.utils.BitmapUtil;

import java.util.List;

public class VoteImageAdapter extends BaseAdapter
{
	private Context context;
	private List<Person> paths;

	public VoteImageAdapter(Context context, List<Person> paths)
	{
		super();
		this.context = context;
		this.paths = paths;
	}

	@Override
	public int getCount()
	{
		return (paths == null) ? 0 : paths.size();
	}

	@Override
	public Person getItem(int position)
	{
		// Returns null instead of throwing when the list is missing or the index lies outside
		// 0..size-1.
		return (paths == null || paths.isEmpty() || (paths.size() <= position) || (position < 0)) ? null : paths.get(position);
	}

	@Override
	public long getItemId(int position)
	{
		return position;
	}

	public void addImages(List<Person> paths)
	{
		this.paths = paths;
		notifyDataSetChanged();
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent)
	{
		ViewHolder viewHolder;
		if (convertView == null)
		{
			viewHolder = new ViewHolder();

			convertView = LayoutInflater.from(context).inflate(R.layout.image_tile, parent, false);
			viewHolder.iv_palyer = (ImageView) convertView.findViewById(R.id.iv_palyer);

			convertView.setTag(viewHolder);
		}
		else
		{
			viewHolder = (ViewHolder) convertView.getTag();
		}

		// There is no tag check here, so every bind, including the rebind of a recycled tile,
		// requests the image again.
		Person baseImage = paths.get(position);
		BitmapUtil.display(viewHolder.iv_palyer, baseImage.file, context);
		return convertView;
	}

	public class ViewHolder
	{
		public ImageView iv_palyer;
	}

}
