/*
 * Builds in code a dialog with no title bar. It shows a centred message, a thin divider and a row
 * holding a cancel button and a confirm button. Until a caller attaches its own listeners, each
 * button only dismisses the dialog. The public positive and negative fields are how callers reach
 * the buttons after construction. Both buttons carry weight 1 in the row, so when one is hidden
 * with GONE the other takes the whole width.
 */
package com.cysanex.view;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.widget.LinearLayout;
import android.widget.TextView;

/**
 * 提示对话框：一段文字，下方“取消”“确定”两个按钮。
 * 调用者自己给 positive / negative 设置点击事件。
 */
public class MyDialog extends Dialog {

	/**
	 * Set during construction. A caller's setOnClickListener on either field replaces the default
	 * listener that only dismisses.
	 */
	public View positive;
	public View negative;

	public MyDialog(Context context, String msg, boolean negative_show, boolean positive_show) {
		super(context);
		initView(context, msg, negative_show, positive_show);
	}

	public MyDialog(Context context, int resId, boolean negative_show, boolean positive_show) {
		// Resolves the string resource first, so both constructors end up in the same initView
		// call.
		this(context, context.getString(resId), negative_show, positive_show);
	}

	private void initView(Context context, String msg, boolean negative_show, boolean positive_show) {
		// This has to come before the setContentView call at the end of this method, because a
		// window feature cannot be requested after the content is set.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		float density = context.getResources().getDisplayMetrics().density;
		// Converts 20 dp to pixels. For example, density 2.0 gives 40 px. The same density factor
		// scales the corner radius, the button height and the dialog width.
		int padding = (int) (20 * density);

		LinearLayout layout = new LinearLayout(context);
		layout.setOrientation(LinearLayout.VERTICAL);
		GradientDrawable bg = new GradientDrawable();
		bg.setColor(Color.WHITE);
		bg.setCornerRadius(8 * density);
		layout.setBackground(bg);

		TextView tv_msg = new TextView(context);
		tv_msg.setText(msg);
		tv_msg.setTextSize(16);
		tv_msg.setTextColor(Color.DKGRAY);
		tv_msg.setGravity(Gravity.CENTER);
		tv_msg.setPadding(padding, padding, padding, padding);
		layout.addView(tv_msg, new LinearLayout.LayoutParams(
				LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT));

		View line = new View(context);
		line.setBackgroundColor(Color.LTGRAY);
		// The divider's height is a literal 1 px and is not scaled by density.
		layout.addView(line, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, 1));

		LinearLayout ll_buttons = new LinearLayout(context);
		ll_buttons.setOrientation(LinearLayout.HORIZONTAL);
		negative = createButton(context, "取消", Color.GRAY);
		positive = createButton(context, "确定", 0xFF1E90FF);
		int height = (int) (45 * density);
		// A width of 0 with weight 1 gives each visible button an equal share of the row. A button
		// set to GONE takes no share, so the remaining one spans the full width.
		ll_buttons.addView(negative, new LinearLayout.LayoutParams(0, height, 1));
		ll_buttons.addView(positive, new LinearLayout.LayoutParams(0, height, 1));
		// 默认点击只关闭对话框，调用者可以重新设置
		View.OnClickListener dismissListener = new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				dismiss();
			}
		};
		negative.setOnClickListener(dismissListener);
		positive.setOnClickListener(dismissListener);
		// Visibility is applied after the listeners, so a hidden button still has the dismiss
		// listener if it is shown later.
		negative.setVisibility(negative_show ? View.VISIBLE : View.GONE);
		positive.setVisibility(positive_show ? View.VISIBLE : View.GONE);
		layout.addView(ll_buttons, new LinearLayout.LayoutParams(
				LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT));

		// Fixes the content width at 280 dp, which is 840 px at density 3. The height wraps the
		// message and the button row.
		setContentView(layout, new LinearLayout.LayoutParams((int) (280 * density),
				LinearLayout.LayoutParams.WRAP_CONTENT));
		if (getWindow() != null) {
			// An empty GradientDrawable draws nothing, so only the rounded white background of the
			// layout is visible instead of the window's default frame.
			getWindow().setBackgroundDrawable(new GradientDrawable());
		}
	}

	private TextView createButton(Context context, String text, int color) {
		TextView button = new TextView(context);
		button.setText(text);
		button.setTextSize(16);
		button.setTextColor(color);
		button.setGravity(Gravity.CENTER);
		button.setClickable(true);
		return button;
	}

	public boolean isShow() {
		return isShowing();
	}
}
