/*
 * Shows or hides the soft keyboard through InputMethodManager, and does nothing when the service
 * is unavailable.
 */
package com.cysanex.utils;

import android.app.Activity;
import android.content.Context;
import android.os.IBinder;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;

/**
 * 软键盘开关
 */
public class KeyBoardUtils {

	public static void openKeybord(EditText editText, Context context) {
		InputMethodManager imm = (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);
		if (imm != null) {
			// Focus is requested first because showSoftInput acts on the view that has focus.
			editText.requestFocus();
			imm.showSoftInput(editText, InputMethodManager.SHOW_IMPLICIT);
		}
	}

	public static void closeKeybord(EditText editText, Context context) {
		InputMethodManager imm = (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);
		if (imm == null) {
			return;
		}
		// Hiding needs a window token. When the field has none and the context is an Activity, the
		// decor view's token is used instead; with no token at all, nothing happens.
		IBinder token = editText.getWindowToken();
		// 调用方常传入新建的 EditText（没有窗口），此时用当前界面的窗口关闭键盘
		if (token == null && context instanceof Activity) {
			token = ((Activity) context).getWindow().getDecorView().getWindowToken();
		}
		if (token != null) {
			imm.hideSoftInputFromWindow(token, 0);
		}
	}
}
