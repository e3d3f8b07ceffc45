/*
 * An expanded GridView that passes a touch gesture to its parent when the gesture starts on empty
 * space rather than on an item. This keeps the parent's click handling working over gaps in the
 * grid. Touches that start on an item behave as in a normal GridView.
 */
package com.cysanex.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.GridView;

/**
 * 展开全部高度的GridView。按在空白处（不在任何item上）的触摸不处理，交给父布局，
 * 这样父布局的点击事件仍然有效；按在item上时照常触发item点击。
 */
public class NoTouchGridView extends GridView {

	public NoTouchGridView(Context context) {
		super(context);
	}

	public NoTouchGridView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public NoTouchGridView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		int expandSpec = MeasureSpec.makeMeasureSpec(Integer.MAX_VALUE >> 2, MeasureSpec.AT_MOST);
		// Measures with the largest possible AT_MOST height, so every row is counted and the grid
		// does not scroll.
		super.onMeasure(widthMeasureSpec, expandSpec);
	}

	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		// pointToPosition returns INVALID_POSITION when the point is not over any item. Returning
		// false on ACTION_DOWN means this view gets none of the gesture's later events, so the
		// parent's click handling receives them.
		if (ev.getAction() == MotionEvent.ACTION_DOWN
				&& pointToPosition((int) ev.getX(), (int) ev.getY()) == INVALID_POSITION) {
			return false;
		}
		// Gestures that begin on an item, and all later events of such gestures, go through the
		// normal GridView handling, which fires item clicks.
		return super.onTouchEvent(ev);
	}
}
