/*
 * Backs a photo-picking grid whose position 0 is a camera tile and whose positions 1..n map to
 * dataList at index position - 1. Taps on photos toggle them in selectImage, which all rows share.
 * Selection is capped at maxCount, and a toast is shown when the cap is reached. A tap on the
 * camera tile is only forwarded to the registered listener. The two view types keep the camera
 * layout and the photo layout from being recycled into each other's positions.
 */
package com.cysanex.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;

import com.cysanex.photoalbum.photos.ImageItem;
import com.cysanex.tangshanquan.R;
import com.cysanex.utils.BitmapUtil;
import com.cysanex.view.ToastView;

import java.util.ArrayList;
import java.util.List;

public class CameraPictureAdapter extends BaseAdapter {

	private OnCarmeraClickListener listener;
	private List<ImageItem> selectImage = new ArrayList<ImageItem>();// 选中的数据list
	/**
	 * The default of 6 is always overwritten by the constructor; setMaxCount can change it later.
	 */
	private int maxCount = 6;
	private Context context;
	private List<ImageItem> dataList;

	public CameraPictureAdapter(Context context, List<ImageItem> list,
			int maxCount) {
		this.context = context;
		dataList = list;
		this.maxCount = maxCount;
		selectImage.clear();
	}

	public void setOnCarmeraClickListener(OnCarmeraClickListener listener) {
		this.listener = listener;
	}

	public List<ImageItem> getImageItems() {
		return selectImage;
	}

	@Override
	public int getCount() {
		// One extra cell for the camera tile, e.g. 5 images give 6 cells, and a null list still
		// gives the camera cell alone.
		return dataList == null ? 1 : dataList.size() + 1;
	}

	@Override
	public Object getItem(final int position) {
		// position 0 is the camera entry, images start at position 1
		return (dataList == null || position <= 0 || position > dataList.size()) ? null : dataList.get(position - 1);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public int getViewTypeCount() {
		return 2;
	}

	@Override
	public int getItemViewType(int position) {
		// Only position 0 has type 0, so a recycled view passed in for position 0 always has the
		// camera layout, and one for any other position always has the photo layout.
		return position == 0 ? 0 : 1;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder = null;
		if (convertView == null) {
			holder = new ViewHolder();
			if (position == 0) {
				convertView = LayoutInflater.from(context).inflate(
						R.layout.my_item_first, null);
			} else {
				convertView = LayoutInflater.from(context).inflate(
						R.layout.my_item_image_bucket, null);
			}
			// The camera branch below also uses iv_is_select, so both layouts must contain these
			// two ids.
			holder.iv_frist_image = (ImageView) convertView
					.findViewById(R.id.iv_frist_image);
			holder.iv_is_select = (ImageView) convertView
					.findViewById(R.id.iv_is_select);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		ImageItem item = null;
		if (position == 0) {
			holder.iv_frist_image.setImageResource(R.mipmap.my_pulish_camera);
			holder.iv_is_select.setVisibility(View.GONE);
		} else {
			holder.iv_is_select.setVisibility(View.VISIBLE);
			item = dataList.get(position - 1);
			// A thumbnail is preferred when one exists, because it is cheaper to decode than the
			// full image.
			if (item.thumbnailPath != null){
				BitmapUtil.display(holder.iv_frist_image, item.thumbnailPath, context);
			}else{
				BitmapUtil.display(holder.iv_frist_image, item.imagePath, context);
			}
			// The mark is set from selectImage on each bind, so recycled cells do not keep another
			// photo's checked state.
			if (selectImage.contains(item)) {
				holder.iv_is_select.setImageResource(R.mipmap.pic_selected);
			} else {
				holder.iv_is_select.setImageResource(R.mipmap.pic_unselect);
			}
		}
		// item stays null for the camera cell; the listener checks the position and never touches
		// item there.
		holder.iv_frist_image.setOnClickListener(new MyOnClickListener(item,
				holder.iv_is_select, position));
		return convertView;
	}

	private class ViewHolder {
		public ImageView iv_frist_image;
		public ImageView iv_is_select;
	}

	private class MyOnClickListener implements View.OnClickListener {

		private ImageItem item;
		private ImageView view;
		private int position;

		public MyOnClickListener(ImageItem item, ImageView view, int position) {
			this.item = item;
			this.view = view;
			this.position = position;
		}

		@Override
		public void onClick(View v) {
			if (position == 0) {
				if (listener != null) {
					listener.onCarmeraClick();
				}
			} else {
				if (!selectImage.contains(item)) {
					// With maxCount 6 and six photos already chosen, a seventh tap only shows the
					// toast and adds nothing.
					if (selectImage.size() >= maxCount){
						ToastView toastView = new ToastView(context, context.getResources().getString(R.string.select_picture_max_count, maxCount));
						toastView.show();
					}else {
						selectImage.add(item);
						view.setImageResource(R.mipmap.pic_selected);
					}
				} else {
					// Unselecting is always allowed, even when the selection is at the cap.
					selectImage.remove(item);
					view.setImageResource(R.mipmap.pic_unselect);
				}
			}
		}
	};

	/**
	 * Returns the same list as getImageItems, so callers see later taps and can change the
	 * selection.
	 */
	public List<ImageItem> getSelectImage() {
		return selectImage;
	}

	/**
	 * Lowering the limit below the current count does not drop chosen photos; it only blocks new
	 * ones.
	 */
	public void setMaxCount(int maxCount) {
		this.maxCount = maxCount;
	}

	public interface OnCarmeraClickListener {
		public abstract void onCarmeraClick();
	}
}
