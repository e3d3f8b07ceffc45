/*
 * An ImageView whose height follows the image's own aspect ratio, given the width the column
 * provides. Callers set mWidth and mHeight before layout. Until both are positive, measuring falls
 * back to the normal ImageView behaviour.
 */
package com.cysanex.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ImageView;

/**
 * 瀑布流图片：宽度跟随列宽，高度按图片原始宽高比(mWidth:mHeight)计算。
 */
public class STGVImageView extends ImageView {

	/** 图片原始宽度 */
	public int mWidth;
	/** 图片原始高度 */
	public int mHeight;

	public STGVImageView(Context context) {
		super(context);
	}

	public STGVImageView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public STGVImageView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		int width = MeasureSpec.getSize(widthMeasureSpec);
		if (mWidth > 0 && mHeight > 0 && width > 0) {
			// Casting to long before multiplying keeps width * mHeight from overflowing int.
			// Example: width 540, mHeight 1200, mWidth 900 gives 540 * 1200 / 900 = 720.
			int height = (int) ((long) width * mHeight / mWidth);
			setMeasuredDimension(width, height);
		} else {
			// If either image dimension is unset or not positive, or the offered width is 0,
			// ImageView measures as usual.
			super.onMeasure(widthMeasureSpec, heightMeasureSpec);
		}
	}
}
