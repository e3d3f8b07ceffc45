/*
 * A ViewGroup that lays out tag TextViews left to right and starts a new row when the next tag
 * would overflow the available width. setTagsByPosition rebuilds all children from a list of
 * strings, styles them by a map of selected positions, and wires each click to report its index.
 * onMeasure and onLayout run the same wrapping walk over the children and skip GONE ones, so each
 * tag is placed where its size was counted. The click listener is read when a click happens, so it
 * can be set before or after the tags.
 */
package com.cysanex.view;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import java.util.HashMap;
import java.util.List;

/**
 * 标签云：TextView标签按行排列，一行放不下就换行。第i个子View就是第i个标签。
 * 选中的标签为橙底白字，其余为灰框灰字；点击回调onTagClick(position)。
 */
public class TagCloudView extends ViewGroup {

	private OnTagClickListener listener;
	/**
	 * The gap in pixels both between tags in a row and between rows. It is 8 dp, set in init.
	 */
	private int spacing;

	public TagCloudView(Context context) {
		super(context);
		init();
	}

	public TagCloudView(Context context, AttributeSet attrs) {
		super(context, attrs);
		init();
	}

	public TagCloudView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		init();
	}

	private void init() {
		spacing = (int) (8 * getResources().getDisplayMetrics().density);
	}

	public void setOnTagClickListener(OnTagClickListener listener) {
		this.listener = listener;
	}

	/**
	 * 重新生成全部标签，selected里为true的位置显示为选中
	 */
	public void setTagsByPosition(HashMap<Integer, Boolean> selected, List<String> tags) {
		// Clearing first means each call replaces the tags rather than appending. A null list
		// leaves the view empty.
		removeAllViews();
		if (tags == null) {
			return;
		}
		float density = getResources().getDisplayMetrics().density;
		for (int i = 0; i < tags.size(); i++) {
			// selected.get(i) looks the position up as an Integer key. Boolean.TRUE.equals treats
			// a null map, a missing key or a false value as unselected.
			boolean isSelected = selected != null && Boolean.TRUE.equals(selected.get(i));
			TextView tag = new TextView(getContext());
			tag.setText(tags.get(i));
			tag.setTextSize(13);
			tag.setGravity(Gravity.CENTER);
			tag.setPadding((int) (10 * density), (int) (4 * density), (int) (10 * density), (int) (4 * density));
			GradientDrawable bg = new GradientDrawable();
			bg.setCornerRadius(4 * density);
			if (isSelected) {
				bg.setColor(0xFFFF6600);
				tag.setTextColor(Color.WHITE);
			} else {
				bg.setColor(Color.WHITE);
				// The stroke is at least 1 px, so at density 0.75 the border still draws. The cast
				// truncates, so density 1.5 gives 1 px and density 3 gives 3 px.
				bg.setStroke((int) Math.max(1, density), Color.LTGRAY);
				tag.setTextColor(Color.GRAY);
			}
			tag.setBackground(bg);
			// A final copy of the index is captured by the listener, which therefore reports this
			// tag's position.
			final int position = i;
			tag.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					// A click before any listener is set does nothing.
					if (listener != null) {
						listener.onTagClick(position);
					}
				}
			});
			addView(tag, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));
		}
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		int widthMode = MeasureSpec.getMode(widthMeasureSpec);
		// UNSPECIFIED gives no width limit, so every tag fits on a single row.
		int maxWidth = widthMode == MeasureSpec.UNSPECIFIED ? Integer.MAX_VALUE
				: MeasureSpec.getSize(widthMeasureSpec) - getPaddingLeft() - getPaddingRight();
		int x = 0;
		int y = 0;
		int lineHeight = 0;
		int usedWidth = 0;
		for (int i = 0; i < getChildCount(); i++) {
			View child = getChildAt(i);
			if (child.getVisibility() == GONE) {
				continue;
			}
			// measureChild measures each tag against this view's specs minus its padding.
			measureChild(child, widthMeasureSpec, heightMeasureSpec);
			int w = child.getMeasuredWidth();
			int h = child.getMeasuredHeight();
			// The x > 0 check never wraps the first tag of a row. A tag wider than the whole row
			// therefore gets a row to itself instead of pushing an empty row in front of it.
			if (x > 0 && x + w > maxWidth) {
				// 换行
				x = 0;
				y += lineHeight + spacing;
				lineHeight = 0;
			}
			x += w + spacing;
			// x always includes one trailing gap, so the gap is subtracted here. Example with
			// spacing 16 and tags 100 and 80 px wide: after the first tag x is 116 and usedWidth
			// is 100; after the second x is 212 and usedWidth is 196.
			usedWidth = Math.max(usedWidth, x - spacing);
			lineHeight = Math.max(lineHeight, h);
		}
		// An EXACTLY spec takes the parent's size. Otherwise the width is the widest row plus
		// padding, and AT_MOST caps it at the offered size.
		int width = widthMode == MeasureSpec.EXACTLY ? MeasureSpec.getSize(widthMeasureSpec)
				: usedWidth + getPaddingLeft() + getPaddingRight();
		if (widthMode == MeasureSpec.AT_MOST) {
			width = Math.min(width, MeasureSpec.getSize(widthMeasureSpec));
		}
		// y is the top of the last row, so adding lineHeight gives the bottom. Example: two 40 px
		// rows with spacing 16 give y = 56 and a height of 96 plus padding.
		int height = y + lineHeight + getPaddingTop() + getPaddingBottom();
		setMeasuredDimension(width, resolveSize(height, heightMeasureSpec));
	}

	@Override
	protected void onLayout(boolean changed, int l, int t, int r, int b) {
		// Runs the same row-breaking walk as onMeasure, against the width actually assigned minus
		// padding, using the sizes measured there.
		int maxWidth = r - l - getPaddingLeft() - getPaddingRight();
		int x = 0;
		int y = 0;
		int lineHeight = 0;
		for (int i = 0; i < getChildCount(); i++) {
			View child = getChildAt(i);
			if (child.getVisibility() == GONE) {
				continue;
			}
			int w = child.getMeasuredWidth();
			int h = child.getMeasuredHeight();
			if (x > 0 && x + w > maxWidth) {
				x = 0;
				y += lineHeight + spacing;
				lineHeight = 0;
			}
			// x and y are offsets inside the padded area. The padding is added only when the child
			// is placed.
			int left = getPaddingLeft() + x;
			int top = getPaddingTop() + y;
			child.layout(left, top, left + w, top + h);
			x += w + spacing;
			lineHeight = Math.max(lineHeight, h);
		}
	}

	/**
	 * 标签点击回调
	 */
	public interface OnTagClickListener {
		void onTagClick(int position);
	}
}
