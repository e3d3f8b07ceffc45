/*
 * Builds in code a loading dialog: a spinner above a line of white text on a dark,
 * semi-transparent card with rounded corners. A null or empty message shows the default loading
 * text. Touches outside the card do not close it.
 */
package com.cysanex.view;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.Window;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

/**
 * 加载中对话框：转圈加文字，文字为空时显示“加载中...”。
 */
public class MyProgressDialog extends Dialog {

	public MyProgressDialog(Context context) {
		// Passing null makes the text fall back to the default loading message.
		this(context, null);
	}

	public MyProgressDialog(Context context, String msg) {
		super(context);
		// This is requested before setContentView further down, which is the required order for
		// window features.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		float density = context.getResources().getDisplayMetrics().density;
		int padding = (int) (20 * density);

		LinearLayout layout = new LinearLayout(context);
		layout.setOrientation(LinearLayout.VERTICAL);
		layout.setGravity(Gravity.CENTER);
		layout.setPadding(padding, padding, padding, padding);
		GradientDrawable bg = new GradientDrawable();
		bg.setColor(0xCC000000);
		bg.setCornerRadius(8 * density);
		layout.setBackground(bg);

		ProgressBar progressBar = new ProgressBar(context);
		layout.addView(progressBar);

		TextView tv_msg = new TextView(context);
		tv_msg.setTextColor(Color.WHITE);
		tv_msg.setTextSize(14);
		tv_msg.setPadding(0, padding / 2, 0, 0);
		// TextUtils.isEmpty treats both null and "" as empty, so either case gets the default
		// text.
		tv_msg.setText(TextUtils.isEmpty(msg) ? "加载中..." : msg);
		layout.addView(tv_msg);

		setContentView(layout);
		if (getWindow() != null) {
			// A transparent window background leaves only the rounded card visible.
			getWindow().setBackgroundDrawable(new GradientDrawable());
		}
		setCanceledOnTouchOutside(false);
	}
}
