/*
 * Shows picked image paths in a grid followed by one extra add cell. Taps on that cell and on each
 * image's delete icon are reported to an OnImageClickListener. The list passed in is used
 * directly: addImage, addImages and deleteImage change it and redraw, while clearData swaps in a
 * new empty list. The add cell hides once max_count paths are held, and clicks on it are ignored
 * then.
 */
package com.cysanex.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;

import com.cysanex.tangshanquan.R;
import com.cysanex.utils.ImageLoader;

import java.util.ArrayList;
import java.util.List;

/**
 * 添加图片适配器
 */
public class ImageAdapter extends BaseAdapter {

    private Context context;
    private List<String> paths;
    private OnImageClickListener listener;
    /**
     * Default 9, but the constructor always overwrites it.
     */
    private int max_count = 9;

    public ImageAdapter(Context context, List<String> paths, int max_count) {
        this.context = context;
        this.paths = paths;
        this.max_count = max_count;
    }

    public void setOnImageClickListener(OnImageClickListener listener) {
        this.listener = listener;
    }

    @Override
    public int getCount() {
        // One extra slot holds the add cell: 3 paths give 4 cells, the last being the add cell.
        return paths == null ? 1 : paths.size() + 1;
    }

    @Override
    public String getItem(int position) {
        // The add cell's position returns null, since it has no path.
        return paths != null && !paths.isEmpty() && paths.size() > position && position >= 0 ? paths.get(position) : null;
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    public void addImage(String path) {
        paths.add(path);
        notifyDataSetChanged();
    }

    public void deleteImage(int position) {
        // Removes by index, using the same position passed to onDeleteImageClick.
        paths.remove(position);
        notifyDataSetChanged();
    }

    public void addImages(List<String> list) {
        paths.addAll(list);
        notifyDataSetChanged();
    }

    public List<String> getImages() {
        return paths;
    }

    public void clearData() {
        // A new list is created, so a list obtained earlier from getImages or given to the
        // constructor keeps its contents.
        paths = new ArrayList<>();
        notifyDataSetChanged();
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder viewHolder;
        if (convertView == null) {
            viewHolder = new ViewHolder();
            convertView = LayoutInflater.from(context).inflate(R.layout.update_image_item, parent, false);
            viewHolder.iv_img = (ImageView) convertView.findViewById(R.id.iv_img);
            viewHolder.iv_delete = (ImageView) convertView.findViewById(R.id.iv_delete);
            convertView.setTag(viewHolder);
        } else {
            viewHolder = (ViewHolder) convertView.getTag();
        }

        String path = null;

        // The cell at index paths.size() is the add button. With max_count 9 and 9 paths it sits
        // at position 9 and is hidden.
        if (position == paths.size()) {
            viewHolder.iv_img.setImageResource(R.mipmap.update_image);
            viewHolder.iv_img.setTag("");
            viewHolder.iv_delete.setVisibility(View.GONE);
            viewHolder.iv_img.setVisibility(paths.size() >= max_count ? View.GONE : View.VISIBLE);
        } else {
            viewHolder.iv_img.setVisibility(View.VISIBLE);
            // The placeholder is set before the loader is called, so a recycled cell does not keep
            // its previous picture until the loader sets the new one.
            viewHolder.iv_img.setImageResource(R.mipmap.square_bg);
            path = paths.get(position);
            viewHolder.iv_delete.setVisibility(View.VISIBLE);
            ImageLoader imageLoader = ImageLoader.getInstance(3, ImageLoader.Type.LIFO);
            imageLoader.loadImage(path, viewHolder.iv_img);
        }

        // One listener serves both views, and onClick tells them apart by view id. path stays null
        // for the add cell.
        OnItemClickListener onItemClickListener = new OnItemClickListener(position, path);
        viewHolder.iv_img.setOnClickListener(onItemClickListener);
        viewHolder.iv_delete.setOnClickListener(onItemClickListener);

        return convertView;
    }

    private class OnItemClickListener implements View.OnClickListener {
        public int position;
        public String path;

        public OnItemClickListener(int position, String path) {
            this.position = position;
            this.path = path;
        }

        @Override
        public void onClick(View v) {
            switch (v.getId()) {
                case R.id.iv_img:
                    // Add is reported only for the last cell and only while below max_count, which
                    // matches when the cell is visible.
                    if (listener != null && position == getCount() - 1 && paths.size() < max_count)
                        listener.onAddImageClick(position);
                    break;
                case R.id.iv_delete:
                    // Delete is reported only for image cells, never for the add cell.
                    if (listener != null && position < getCount() - 1)
                        listener.onDeleteImageClick(position, path);
                    break;
            }
        }
    }

    public class ViewHolder {
        public ImageView iv_img;
        public ImageView iv_delete;
    }

    public interface OnImageClickListener {
        public void onAddImageClick(int position);

        public void onDeleteImageClick(int position, String path);
    }
}
