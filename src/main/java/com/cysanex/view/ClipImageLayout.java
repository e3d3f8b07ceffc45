/*
 * Shows a picture for square cropping. setImageByte decodes the bytes with power-of-two
 * downsampling, shows them in a FIT_CENTER ImageView and redraws the overlay view stacked above
 * it. The inner ClipBorderView reads the same bitmap field to dim everything outside the centred
 * square and to outline it. clip cuts that same centred square out of the decoded bitmap, so the
 * frame on screen and the returned image match.
 */
package com.cysanex.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;

/**
 * 裁剪头像用：居中显示整张图片，上面盖一个正方形裁剪框（框外半透明遮罩）。
 * clip()返回图片中间最大的正方形。
 */
public class ClipImageLayout extends RelativeLayout {

	/** 解码时图片最长边的上限，避免大图占用过多内存 */
	private static final int MAX_SIDE = 2048;

	private ImageView imageView;
	private ClipBorderView borderView;
	/**
	 * The decoded, possibly downsampled image, shared by clip and the overlay so both work from
	 * the same dimensions.
	 */
	private Bitmap bitmap;

	public ClipImageLayout(Context context) {
		super(context);
		initView(context);
	}

	public ClipImageLayout(Context context, AttributeSet attrs) {
		super(context, attrs);
		initView(context);
	}

	private void initView(Context context) {
		imageView = new ImageView(context);
		imageView.setScaleType(ImageView.ScaleType.FIT_CENTER);
		addView(imageView, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
		borderView = new ClipBorderView(context);
		addView(borderView, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
	}

	public void setImageByte(byte[] data) {
		if (data == null || data.length == 0) {
			return;
		}
		BitmapFactory.Options options = new BitmapFactory.Options();
		options.inJustDecodeBounds = true;
		BitmapFactory.decodeByteArray(data, 0, data.length, options);
		int sample = 1;
		// Doubles the sample until both sides fit. For 5000x3000, a sample of 2 leaves 2500, still
		// over the limit, and 4 gives 1250x750, so the sample is 4.
		while (options.outWidth / sample > MAX_SIDE || options.outHeight / sample > MAX_SIDE) {
			sample *= 2;
		}
		options.inJustDecodeBounds = false;
		options.inSampleSize = sample;
		// Bytes that cannot be decoded leave bitmap null, after which clip returns null and the
		// overlay draws nothing.
		bitmap = BitmapFactory.decodeByteArray(data, 0, data.length, options);
		imageView.setImageBitmap(bitmap);
		borderView.invalidate();
	}

	/**
	 * 裁剪出图片中间的正方形，没有图片时返回null
	 */
	public Bitmap clip() {
		if (bitmap == null) {
			return null;
		}
		int w = bitmap.getWidth();
		int h = bitmap.getHeight();
		int side = Math.min(w, h);
		// The offsets centre the square; 1250x750 gives a side of 750 at x 250, y 0.
		return Bitmap.createBitmap(bitmap, (w - side) / 2, (h - side) / 2, side, side);
	}

	/**
	 * 画裁剪框：框的位置就是clip()取的区域在屏幕上的位置
	 */
	private class ClipBorderView extends View {

		private Paint maskPaint = new Paint();
		private Paint borderPaint = new Paint(Paint.ANTI_ALIAS_FLAG);

		public ClipBorderView(Context context) {
			super(context);
			maskPaint.setColor(0x99000000);
			borderPaint.setColor(Color.WHITE);
			borderPaint.setStyle(Paint.Style.STROKE);
			borderPaint.setStrokeWidth(2 * context.getResources().getDisplayMetrics().density);
		}

		@Override
		protected void onDraw(Canvas canvas) {
			int width = getWidth();
			int height = getHeight();
			if (bitmap == null || width == 0 || height == 0) {
				return;
			}
			// FIT_CENTER时图片的缩放比例
			float scale = Math.min((float) width / bitmap.getWidth(), (float) height / bitmap.getHeight());
			// For a 1250x750 bitmap in a 1000x1000 view, the scale is 0.8, the side 600, and left
			// and top are both 200.
			float side = Math.min(bitmap.getWidth(), bitmap.getHeight()) * scale;
			float left = (width - side) / 2;
			float top = (height - side) / 2;
			float right = left + side;
			float bottom = top + side;
			// Full-width bands go above and below, then side strips cover only the middle, so no
			// area is dimmed twice.
			canvas.drawRect(0, 0, width, top, maskPaint);
			canvas.drawRect(0, bottom, width, height, maskPaint);
			canvas.drawRect(0, top, left, bottom, maskPaint);
			canvas.drawRect(right, top, width, bottom, maskPaint);
			// The stroke outlines the region clip returns.
			canvas.drawRect(left, top, right, bottom, borderPaint);
		}
	}
}
