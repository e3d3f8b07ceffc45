/*
 * Wraps a system Toast with a short duration that is created in the constructor. setGravity and
 * show pass straight through to that one Toast.
 */
package com.cysanex.view;

import android.content.Context;
import android.widget.Toast;

/**
 * 短提示，包装系统Toast（文字或字符串资源）。
 */
public class ToastView {

	private Toast toast;

	public ToastView(Context context, String text) {
		toast = Toast.makeText(context, text, Toast.LENGTH_SHORT);
	}

	public ToastView(Context context, int resId) {
		// Toast.makeText loads the string resource itself.
		toast = Toast.makeText(context, resId, Toast.LENGTH_SHORT);
	}

	public void setGravity(int gravity, int xOffset, int yOffset) {
		toast.setGravity(gravity, xOffset, yOffset);
	}

	public void show() {
		toast.show();
	}
}
