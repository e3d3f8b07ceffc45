/*
 * Reads screen size from the display metrics and dims an activity window through its alpha. A
 * dismiss listener restores full opacity when a popup closes.
 */
package com.cysanex.utils;

import android.app.Activity;
import android.content.Context;
import android.view.WindowManager;
import android.widget.PopupWindow;

/**
 * 屏幕尺寸与弹窗背景透明度
 */
public class ScreenUtils {

	public static int getScreenWidth(Context context) {
		return context.getResources().getDisplayMetrics().widthPixels;
	}

	public static int getScreenHeight(Context context) {
		return context.getResources().getDisplayMetrics().heightPixels;
	}

	/** 设置窗口背景透明度（弹窗时变暗，1f 恢复） */
	public static void backgroundAlpha(float bgAlpha, Activity activity) {
		// Changing the fetched attributes has no effect until setAttributes applies them again.
		WindowManager.LayoutParams lp = activity.getWindow().getAttributes();
		lp.alpha = bgAlpha;
		activity.getWindow().setAttributes(lp);
	}

	/** 弹窗关闭时恢复背景透明度 */
	public static class PoponDismissListener implements PopupWindow.OnDismissListener {
		private Activity activity;

		public PoponDismissListener(Activity activity) {
			this.activity = activity;
		}

		@Override
		public void onDismiss() {
			// Pairs with a dimming call made when the popup is shown, undoing it on every
			// dismissal path.
			backgroundAlpha(1f, activity);
		}
	}
}
