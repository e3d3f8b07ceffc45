/*
 * A RelativeLayout that is measured with its width spec in both directions, so its height is
 * constrained exactly like its width and the view comes out square.
 */
package com.cysanex.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.RelativeLayout;

/**
 * 高度等于宽度的正方形RelativeLayout。
 */
public class SquareLayout extends RelativeLayout {

	public SquareLayout(Context context) {
		super(context);
	}

	public SquareLayout(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public SquareLayout(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	/**
	 * With an exact width of 300 px, RelativeLayout receives an exact height of 300 px as well.
	 * Whatever the height spec was is discarded.
	 */
	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		// 高度按宽度来量
		super.onMeasure(widthMeasureSpec, widthMeasureSpec);
	}
}
