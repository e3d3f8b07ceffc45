/*
 * Backs a grid of pictures the user can pick from, up to a cap. getView binds each ImageItem to a
 * recycled cell, loading its thumbnail (or the full image when there is no thumbnail) and drawing
 * a selected or unselected badge from the selectImage list. Each bind attaches a fresh
 * MyOnClickListener that toggles that item in selectImage and repaints the badge directly. That
 * list is the only selection state, and getImageItems and getSelectImage both return the same live
 * list object.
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
import com.cysanex.utils.ImageLoader;
import com.cysanex.view.ToastView;

import java.util.ArrayList;
import java.util.List;

public class ImageBucketAdapter extends BaseAdapter {

    private Context context;
    // 图片集合
    private List<ImageItem> dataList;
    // 已选中的图片
    private List<ImageItem> selectImage = new ArrayList<ImageItem>();
    /**
     * Default cap only; the constructor always replaces it with its count argument, and
     * setMaxCount can change it later.
     */
    private int maxCount = 6;

    public ImageBucketAdapter(Context c, List<ImageItem> list, int count) {
        this.context = c;
        this.dataList = list;
        this.maxCount = count;
        selectImage.clear();
    }

    public List<ImageItem> getImageItems() {
        return selectImage;
    }

    @Override
    public int getCount() {
        int count = 0;
        if (dataList != null) {
            count = dataList.size();
        }
        return count;
    }

    @Override
    public Object getItem(int position) {
        return dataList == null ? null : dataList.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        final ViewHolder holder;
        if (convertView == null) {
            holder = new ViewHolder();
            convertView = LayoutInflater.from(context).inflate(
                    R.layout.my_item_image_bucket, null);
            holder.iv_frist_image = (ImageView) convertView
                    .findViewById(R.id.iv_frist_image);
            holder.iv_is_select = (ImageView) convertView
                    .findViewById(R.id.iv_is_select);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        final ImageItem item = dataList.get(position);

        // 优先加载缩略图，标签记录当前路径以避免重复加载
        if (item.thumbnailPath != null) {
            // The tag records the last path requested for this ImageView. A load starts only when
            // the path differs, so rebinding the same item does not queue a duplicate request. The
            // placeholder is set with each new load, so a recycled view does not keep showing the
            // previous item's bitmap while the same item keeps its picture.
            String url = (String) holder.iv_frist_image.getTag();
            if(url == null || !url.equals(item.thumbnailPath)) {
                holder.iv_frist_image.setImageResource(R.mipmap.square_bg);
                ImageLoader.getInstance(3, ImageLoader.Type.LIFO).loadImage(item.thumbnailPath, holder.iv_frist_image);
                holder.iv_frist_image.setTag(item.thumbnailPath);
            }
        } else {
            // Same tag check as the thumbnail branch but keyed on imagePath, used when the item
            // has no thumbnail; a view tagged with one item's thumbnail path reloads when it is
            // rebound to an item without one.
            String url = (String) holder.iv_frist_image.getTag();
            if(url == null || !url.equals(item.imagePath)) {
                holder.iv_frist_image.setImageResource(R.mipmap.square_bg);
                ImageLoader.getInstance(3, ImageLoader.Type.LIFO).loadImage(item.imagePath, holder.iv_frist_image);
                holder.iv_frist_image.setTag(item.imagePath);
            }
        }

        // The badge is set on every bind, not only for new views, because a recycled cell may
        // still show the previous item's badge; membership is decided by the list's contains on
        // ImageItem.
        if (selectImage.contains(item)) {
            holder.iv_is_select.setImageResource(R.mipmap.pic_selected);
        } else {
            holder.iv_is_select.setImageResource(R.mipmap.pic_unselect);
        }
        holder.iv_is_select.setVisibility(View.VISIBLE);
        // A new listener is bound on each call so that a tap on a recycled cell acts on the item
        // shown now, not the one the cell was first created for.
        holder.iv_frist_image.setOnClickListener(new MyOnClickListener(item, holder.iv_is_select));
        return convertView;
    }

    public List<ImageItem> getSelectImage() {
        return selectImage;
    }

    private class ViewHolder {
        public ImageView iv_frist_image;
        public ImageView iv_is_select;
    }

    /**
     * Toggles one item's membership in selectImage and repaints only the badge view it captured,
     * without calling notifyDataSetChanged.
     */
    private class MyOnClickListener implements View.OnClickListener {

        private ImageItem item;
        private ImageView view;

        public MyOnClickListener(ImageItem item, ImageView view) {
            this.item = item;
            this.view = view;
        }

        @Override
        public void onClick(View view) {
            if (!selectImage.contains(item)) {
                // Adding is refused once the list already holds maxCount items: with maxCount 6
                // and 6 selected, a tap on a seventh shows the toast and changes nothing, while a
                // tap on a selected one still removes it.
                if (selectImage.size() >= maxCount) {
                    ToastView toastView = new ToastView(context, context.getResources().getString(R.string.select_picture_max_count, maxCount));
                    toastView.show();
                } else {
                    selectImage.add(item);
                    this.view.setImageResource(R.mipmap.pic_selected);
                }
            } else {
                selectImage.remove(item);
                this.view.setImageResource(R.mipmap.pic_unselect);
            }
        }
    }

    /**
     * Existing selections are not trimmed, so if the cap is lowered below the current count, no
     * item can be added until enough are removed.
     */
    public void setMaxCount(int maxCount) {
        this.maxCount = maxCount;
    }
}
