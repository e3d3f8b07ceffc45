/*
 * Styles a TextView as a small count badge in code: red rounded background, white 10sp centred
 * text, at least 16dp on each side, 4dp side padding. Every constructor runs the same init.
 */
package com.cysanex.view;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.util.AttributeSet;
import android.view.Gravity;
import android.widget.TextView;

/**
 * 红色圆形的未读数量角标。显示与否由调用者用setVisibility决定。
 */
public class BadgeView extends TextView {

	public BadgeView(Context context) {
		super(context);
		init();
	}

	public BadgeView(Context context, AttributeSet attrs) {
		super(context, attrs);
		init();
	}

	public BadgeView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		init();
	}

	private void init() {
		float density = getResources().getDisplayMetrics().density;
		GradientDrawable bg = new GradientDrawable();
		bg.setColor(Color.RED);
		// A 10dp radius on a box at least 16dp tall keeps the ends fully round; at density 2 that
		// is a 20px radius on a 32px minimum.
		bg.setCornerRadius(10 * density);
		setBackground(bg);
		setTextColor(Color.WHITE);
		setTextSize(10);
		setGravity(Gravity.CENTER);
		setMinWidth((int) (16 * density));
		setMinHeight((int) (16 * density));
		int padding = (int) (4 * density);
		setPadding(padding, 0, padding, 0);
	}

	/**
	 * 把数量显示到目标角标上
	 */
	public void setText(String text, BadgeView target) {
		// Writes to the target badge rather than to this one; passing this view sets its own text.
		target.setText(text);
	}
}
