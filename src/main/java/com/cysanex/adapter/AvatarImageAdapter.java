/*
 * Shows at most seven circular avatars of people. getCount caps the number of cells at seven even
 * when the list holds more. add puts a person in front only while fewer than seven are held.
 * remove drops the first person with a matching uid. Each of these, and setData, asks the view to
 * redraw.
 */
package com.cysanex.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import com.cysanex.bean.Person;
import com.cysanex.tangshanquan.R;
import com.cysanex.utils.BitmapUtil;
import com.meg7.widget.CircleImageView;

import java.util.ArrayList;
import java.util.List;

public class AvatarImageAdapter extends BaseAdapter{

	private Context context;
	private List<Person> baseImages;

	public AvatarImageAdapter(Context context, List<Person> baseImages) {
		this.context = context;
		this.baseImages = baseImages;
	}

	@Override
	public int getCount() {
		// Caps the cell count, e.g. a list of 10 people gives 7 cells and the last 3 are never
		// shown.
		return baseImages == null ? 0 : baseImages.size() > 7 ? 7 : baseImages.size();
	}

	@Override
	public Person getItem(int position) {
		return (baseImages != null && !baseImages.isEmpty() && baseImages.size() > position && position >= 0) ? baseImages.get(position) : null;
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	/**
	 * Removes only the first person whose uid equals the given one. The break leaves the for-each
	 * loop at once, so it never steps on after the list has changed. A null uid matches no one,
	 * but the view still redraws.
	 */
	public void remove(String uid){
		if (baseImages != null){
			for (Person image : baseImages){
				if (uid != null && uid.equals(image.uid)){
					baseImages.remove(image);
					break;
				}
			}
			notifyDataSetChanged();
		}
	}

	public void add(String uid,String avatar){
		// Adding only works while fewer than seven people are held, so the capped list never has a
		// hidden extra; a full list or a null list ignores the call.
		if (baseImages != null && baseImages.size() < 7){
			Person image = new Person();
			image.uid = uid;
			image.avatar = avatar;
			// Inserting at index 0 puts the newest avatar first.
			baseImages.add(0,image);
			notifyDataSetChanged();
		}
	}

	public void setData(List<Person> newbeens) {
		baseImages = (newbeens == null) ? new ArrayList<Person>() : newbeens;
		notifyDataSetChanged();
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder viewHolder = null;
		if (convertView == null) {
			viewHolder = new ViewHolder();
			convertView = LayoutInflater.from(context).inflate(R.layout.like_avatar_item, null);
			viewHolder.iv_avatar = (CircleImageView) convertView.findViewById(R.id.iv_avatar);
			convertView.setTag(viewHolder);
		} else {
			viewHolder = (ViewHolder) convertView.getTag();
		}
		Person image = baseImages.get(position);
		// The tag stores the avatar URL last shown in this recycled view; the image is only
		// reloaded when it differs.
		String avatar = (String) viewHolder.iv_avatar.getTag();
		if (avatar == null || !avatar.equals(image.avatar)) {
			BitmapUtil.displayHead(viewHolder.iv_avatar, image.avatar, context);
			viewHolder.iv_avatar.setTag(image.avatar);
		}
		return convertView;
	}

	private class ViewHolder {
		public CircleImageView iv_avatar;
	}

}
