/*
 * Adds gaps around RecyclerView items and paints them with one colour. getItemOffsets reserves the
 * space, and onDraw fills the space between each child's decorated bounds and its own bounds.
 */
package com.cysanex.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.support.v7.widget.RecyclerView;
import android.view.View;

/**
 * RecyclerView网格分隔线：每个item四周留出divider宽度的空隙并涂上颜色。
 * includeEdge为false时只在右边和下边留空隙。
 */
public class DividerGridItemDecoration extends RecyclerView.ItemDecoration {

	private boolean includeEdge;
	private int divider;
	private Paint paint;

	public DividerGridItemDecoration(Context context, boolean includeEdge, int divider, int color) {
		this.includeEdge = includeEdge;
		this.divider = divider;
		paint = new Paint();
		paint.setColor(color);
		paint.setStyle(Paint.Style.FILL);
	}

	@Override
	public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
		int half = divider / 2;
		if (includeEdge) {
			// Each side gets half, so two neighbours together make one divider. A divider of 10
			// gives 5 per side; an odd 9 gives 4, leaving 8 between items.
			outRect.set(half, half, half, half);
		} else {
			// The full divider goes on the right and bottom only.
			outRect.set(0, 0, divider, divider);
		}
	}

	@Override
	public void onDraw(Canvas c, RecyclerView parent, RecyclerView.State state) {
		RecyclerView.LayoutManager layoutManager = parent.getLayoutManager();
		if (layoutManager == null) {
			return;
		}
		for (int i = 0; i < parent.getChildCount(); i++) {
			View child = parent.getChildAt(i);
			// Decorated bounds include the offsets, so the strips between them and the child's own
			// bounds are exactly the reserved gaps.
			int left = layoutManager.getDecoratedLeft(child);
			int top = layoutManager.getDecoratedTop(child);
			int right = layoutManager.getDecoratedRight(child);
			int bottom = layoutManager.getDecoratedBottom(child);
			// 上、下、左、右四条空隙
			c.drawRect(left, top, right, child.getTop(), paint);
			c.drawRect(left, child.getBottom(), right, bottom, paint);
			c.drawRect(left, child.getTop(), child.getLeft(), child.getBottom(), paint);
			c.drawRect(child.getRight(), child.getTop(), right, child.getBottom(), paint);
		}
	}
}
