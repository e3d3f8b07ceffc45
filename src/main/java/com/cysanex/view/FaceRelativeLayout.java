/*
 * Builds an emoji picker whose height is a third of the screen. Emoji names from EmojiUtils'
 * "emoji" list are split into pages of twenty, each followed by a "delete" entry and shown in a
 * seven-column grid. The grid pages sit between two blank pages in a ViewPager. There is one dot
 * per page, with the blank pages' dots hidden, and selecting a blank page bounces the pager back
 * to its neighbour. Tapping a cell sends the converted emoji, or a delete request, to the
 * callback.
 */
package com.cysanex.view;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.support.v4.view.ViewPager;
import android.text.SpannableStringBuilder;
import android.util.AttributeSet;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.cysanex.adapter.FaceAdapter;
import com.cysanex.adapter.ViewPagerAdapter;
import com.cysanex.tangshanquan.R;
import com.cysanex.utils.EmojiUtils;

import java.util.ArrayList;
import java.util.List;

public class FaceRelativeLayout extends RelativeLayout implements
		AdapterView.OnItemClickListener, ViewPager.OnPageChangeListener {

	private ViewPager vp_face_emoji;
	private LinearLayout ll_face_emoji_dot;
	private List<FaceAdapter> HgridAdapters;
	private ArrayList<ArrayList<String>> emojis;
	private EmojiUtils emojiUtils;
	private int numColumns = 7;
	private int numRow = 3;
	private OnFaceItemClickListener callback;
	private Context context;
	private ArrayList<View> pageViews;
	private int height;
	/**
	 * Pager index to open on; 1 is the first grid page after the leading blank.
	 */
	private int current = 1;
	private ArrayList<ImageView> pointViews;

	public interface OnFaceItemClickListener {
		void onFaceAddItemClickListener(SpannableStringBuilder face);

		void onFaceDeleteItemClickListener();
	}

	public FaceRelativeLayout(Context context) {
		super(context);
		initView(context);
	}

	public FaceRelativeLayout(Context context, AttributeSet attrs) {
		super(context, attrs);
		initView(context);
	}

	public void setOnFaceItemClickListener(OnFaceItemClickListener callback) {
		this.callback = callback;
	}

	private void initView(Context context) {
		this.context = context;
		WindowManager wm = (WindowManager) context
				.getSystemService(Context.WINDOW_SERVICE);
		DisplayMetrics outMetrics = new DisplayMetrics();
		wm.getDefaultDisplay().getMetrics(outMetrics);
		height = outMetrics.heightPixels;
		// One third of the screen height in pixels, used as the panel's fixed height below.
		height = height / 3;
		View view = LayoutInflater.from(context).inflate(R.layout.face_emoji,
				null);
		LayoutParams params = new LayoutParams(LayoutParams.MATCH_PARENT,
				height);
		vp_face_emoji = (ViewPager) view.findViewById(R.id.vp_face_emoji);
		ll_face_emoji_dot = (LinearLayout) view
				.findViewById(R.id.ll_face_emoji_dot);
		addView(view, params);
		initViewPager();
		initDot();
	}

	private void initViewPager() {
		emojiUtils = EmojiUtils.getInstance(context);
		ArrayList<String> datas = emojiUtils.getEmoList("emoji");
		HgridAdapters = new ArrayList<FaceAdapter>();
		pageViews = new ArrayList<View>();
		// With no list, no pages are added, so pageViews stays empty and initDot draws no dots.
		if (datas != null) {
			View nullView1 = new View(context);
			nullView1.setBackgroundColor(Color.TRANSPARENT);
			pageViews.add(nullView1);
			// Seven columns times three rows, minus one, leaves the last cell of each page for
			// delete. Example: 45 names give count 20 and ceil(45 / 20) = 3 pages, holding names
			// 0–19, 20–39 and 40–44; the last page shows six cells.
			int count = (numColumns * numRow) - 1;
			int size = datas.size();
			int pages = (int) Math.ceil((float) size / count);
			emojis = new ArrayList<ArrayList<String>>();
			for (int i = 0; i < pages; i++) {
				ArrayList<String> data = new ArrayList<String>();
				// The end index is capped at the list size so the final page can be shorter.
				data.addAll(datas.subList(i * count,
						((i * count + count) >= datas.size() ? datas.size()
								: (i * count + count))));
				data.add("delete");
				emojis.add(data);
			}
			for (int i = 0; i < pages; i++) {
				NoScrollGridView view = new NoScrollGridView(context);
				FaceAdapter adapter = new FaceAdapter(context, emojis.get(i));
				view.setAdapter(adapter);
				HgridAdapters.add(adapter);
				view.setOnItemClickListener(this);
				view.setNumColumns(numColumns);
				view.setBackgroundColor(Color.TRANSPARENT);
				view.setCacheColorHint(Color.TRANSPARENT);
				view.setPadding(5, 0, 5, 0);
				view.setSelector(new ColorDrawable(Color.TRANSPARENT));
				view.setLayoutParams(new LayoutParams(
						LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
				view.setGravity(Gravity.CENTER);
				pageViews.add(view);
			}
			View nullView2 = new View(context);
			nullView2.setBackgroundColor(Color.TRANSPARENT);
			pageViews.add(nullView2);
			vp_face_emoji.setAdapter(new ViewPagerAdapter(pageViews));
			// Keeps up to three pages on each side of the current one built while swiping.
			vp_face_emoji.setOffscreenPageLimit(3);
			vp_face_emoji.setCurrentItem(current);
			vp_face_emoji.setOnPageChangeListener(this);
		}
	}

	private void initDot() {
		pointViews = new ArrayList<ImageView>();
		// Dot i belongs to page i, including the two blank pages.
		for (int i = 0; i < pageViews.size(); i++) {
			ImageView imageView = new ImageView(context);
			imageView.setBackgroundResource(R.mipmap.dot);
			LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(
					new ViewGroup.LayoutParams(
							LinearLayout.LayoutParams.WRAP_CONTENT,
							LinearLayout.LayoutParams.WRAP_CONTENT));
			layoutParams.leftMargin = 10;
			layoutParams.rightMargin = 10;
			ll_face_emoji_dot.addView(imageView, layoutParams);
			if (i == 0 || i == pageViews.size() - 1) {
				imageView.setVisibility(View.GONE);
			}
			// Dot 1 starts highlighted because the pager opens on page 1.
			if (i == 1) {
				imageView.setBackgroundResource(R.mipmap.dot_now);
			}
			pointViews.add(imageView);
		}
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		// The grid item is the emoji name string; "delete" is the entry appended to every page
		// above.
		String face = (String) parent.getItemAtPosition(position);
		if (callback != null) {
			if ("delete".equals(face)) {
				callback.onFaceDeleteItemClickListener();
			} else {
				// EmojiUtils turns the name into spannable text before it reaches the callback.
				callback.onFaceAddItemClickListener(EmojiUtils.getInstance(
						context).convertToEmoji(face));
			}
		}
	}

	public void setHeight(int height) {
		this.height = height;
	}

	@Override
	public void onPageScrollStateChanged(int state) {

	}

	@Override
	public void onPageScrolled(int position, float positionOffset,
			int positionOffsetPixels) {

	}

	@Override
	public void onPageSelected(int position) {
		current = position - 1;
		draw_Point(position);
		// 首尾为空白页，滑到时退回相邻的表情页
		if (position == pointViews.size() - 1 || position == 0) {
			// Example: with three grid pages, pageViews holds five views, so selecting 4 jumps to
			// 3 and selecting 0 jumps to 1. The jump triggers this method again, which redraws the
			// dots for the real page.
			if (position == 0) {
				vp_face_emoji.setCurrentItem(position + 1);
				pointViews.get(1).setBackgroundResource(R.mipmap.dot_now);
			} else {
				vp_face_emoji.setCurrentItem(position - 1);
				pointViews.get(position - 1).setBackgroundResource(R.mipmap.dot_now);
			}
		}
	}

	/**
	 * 绘制小圆点
	 * 
	 * @param index
	 * 
	 */
	public void draw_Point(int index) {
		// Starts at 1 because dot 0 belongs to the hidden leading blank. For index 0, every
		// visible dot is drawn plain until the bounce marks dot 1.
		for (int i = 1; i < pointViews.size(); i++) {
			if (index == i) {
				pointViews.get(i).setBackgroundResource(R.mipmap.dot_now);
			} else {
				pointViews.get(i).setBackgroundResource(R.mipmap.dot);
			}
		}
	}

}
