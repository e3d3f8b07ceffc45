/*
 * Backs an emoji grid: each string in the list becomes a centered TextView that shows either the
 * emoji EmojiUtils converts it to or, for the literal "delete" entry, a delete icon above empty
 * text.
 */
package com.cysanex.adapter;

import android.content.Context;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.cysanex.tangshanquan.R;
import com.cysanex.utils.DensityUtil;
import com.cysanex.utils.EmojiUtils;

import java.util.ArrayList;

/**
 * 表情网格适配器，每项是一个表情字符串；"delete"项显示为删除键。
 */
public class FaceAdapter extends BaseAdapter {
	private Context context;
	private ArrayList<String> faces;

	public FaceAdapter(Context context, ArrayList<String> faces) {
		this.context = context;
		this.faces = faces;
	}

	@Override
	public int getCount() {
		return faces == null ? 0 : faces.size();
	}

	/**
	 * 返回表情字符串本身，FaceRelativeLayout按String取出
	 */
	@Override
	public String getItem(int position) {
		return faces.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		TextView tv_face;
		if (convertView == null) {
			tv_face = new TextView(context);
			tv_face.setGravity(Gravity.CENTER);
			tv_face.setTextSize(22);
			// Each cell fills the column width and is a fixed 40dp tall; AbsListView params are
			// used because the parent is a grid.
			tv_face.setLayoutParams(new AbsListView.LayoutParams(
					AbsListView.LayoutParams.MATCH_PARENT, DensityUtil.dip2px(context, 40)));
			convertView = tv_face;
		} else {
			tv_face = (TextView) convertView;
		}
		String face = getItem(position);
		// A recycled cell may still hold the delete icon or old text, so each branch clears what
		// the other sets before showing its own content.
		if ("delete".equals(face)) {
			tv_face.setText("");
			tv_face.setCompoundDrawablesWithIntrinsicBounds(0, R.mipmap.delete, 0, 0);
		} else {
			tv_face.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, 0);
			tv_face.setText(EmojiUtils.getInstance(context).convertToEmoji(face));
		}
		return convertView;
	}
}
