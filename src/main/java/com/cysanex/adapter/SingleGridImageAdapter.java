/*
 * Fills a grid with at most three image cells from a list of Person entries, loading each entry's
 * img through BitmapUtil.displayHead. The adapter keeps the list by reference, and setData swaps
 * in a new list and refreshes the grid. Tapping a cell opens ImagePagerActivity with the img
 * values of every entry, including any beyond the third, and with the tapped position as the start
 * index.
 */
package com.cysanex.adapter;

import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;

import com.cysanex.bean.Person;
import com.cysanex.tangshanquan.ImagePagerActivity;
import com.cysanex.tangshanquan.R;
import com.cysanex.utils.BitmapUtil;

import java.util.ArrayList;
import java.util.List;

public class SingleGridImageAdapter extends BaseAdapter
{
	private Context context;
	private List<Person> baseImages;

	public SingleGridImageAdapter(Context context, List<Person> baseImages)
	{
		super();
		this.context = context;
		this.baseImages = baseImages;
	}

	@Override
	public int getCount()
	{
		// At most three images are shown
		return baseImages == null ? 0 : (baseImages.size() > 3 ? 3 : baseImages.size());
	}

	@Override
	public Person getItem(int position)
	{
		// Returns null rather than throwing for a null or empty list or an out-of-range position.
		// The bounds come from the full list size, so position 4 on a five-item list still returns
		// an entry even though getCount stops at 3.
		return (baseImages == null || baseImages.isEmpty() || (baseImages.size() <= position) || (position < 0)) ? null
				: baseImages.get(position);
	}

	@Override
	public long getItemId(int position)
	{
		return position;
	}

	public void setData(List<Person> data)
	{
		this.baseImages = data;
		notifyDataSetChanged();
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent)
	{
		ViewHolder viewHolder;
		if (convertView == null)
		{
			viewHolder = new ViewHolder();

			convertView = LayoutInflater.from(context).inflate(R.layout.single_grid_item, null);
			viewHolder.iv_img = (ImageView) convertView.findViewById(R.id.iv_img);

			convertView.setTag(viewHolder);

		}
		else
		{
			viewHolder = (ViewHolder) convertView.getTag();
		}
		final Person baseImage = baseImages.get(position);
		// The ImageView's tag holds the img last requested for it, so a recycled cell rebound to
		// the same img skips a second load.
		String img =  (String) viewHolder.iv_img.getTag();
		if(img == null || !img.equals(baseImage.img))
		{
			BitmapUtil.displayHead(viewHolder.iv_img, baseImage.img, context);
			viewHolder.iv_img.setTag(baseImage.img);
		}
		convertView.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				ArrayList<String> paths = new ArrayList<String>();
				// Every entry's img is collected, so the pager can move past the three shown
				// cells, and position stays a valid index into this list.
				for (int i = 0; i < baseImages.size(); i++)
				{
					paths.add(baseImages.get(i).img);
				}
				Intent intent = new Intent(context, ImagePagerActivity.class);
				intent.putStringArrayListExtra("image_urls", paths);
				intent.putExtra("image_index", position);
				context.startActivity(intent);
			}

		});
		return convertView;
	}

	private class ViewHolder
	{
		public ImageView iv_img;
	}

}
