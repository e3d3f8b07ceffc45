/*
 * Reports a WeChat payment result without paying. It computes -1 when the order or its prepay_id
 * is missing or empty and -2 otherwise, shows a toast, and then sends a local broadcast carrying
 * that result so the usual result receiver runs.
 */
package com.cysanex.utils;

import android.app.Activity;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;
import android.support.v4.content.LocalBroadcastManager;
import android.widget.Toast;

import com.cysanex.bean.WXOrder;

/**
 * 微信支付。本工程没有微信 SDK 和微信客户端，也就没有真正的付款：支付结果照常以应用内广播
 * "weixin_pay"（LocalBroadcastManager）发回（int extra "result"，1 为成功），这里总是未支付：
 * 预支付单不完整为 -1（错误），否则为 -2（用户取消）。
 */
public class WXUtil {
	public static final String ACTION_WEIXIN_PAY = "weixin_pay";

	public static void wxPay(final Activity activity, WXOrder order) {
		final int result = (order == null || order.prepay_id == null || "".equals(order.prepay_id)) ? -1 : -2;
		Toast.makeText(activity, "未检测到微信客户端，支付未完成", Toast.LENGTH_SHORT).show();
		// Posting to the main looper sends the broadcast only after wxPay has returned.
		new Handler(Looper.getMainLooper()).post(new Runnable() {
			@Override
			public void run() {
				Intent intent = new Intent(ACTION_WEIXIN_PAY);
				intent.putExtra("result", result);
				intent.setPackage(activity.getPackageName());
				LocalBroadcastManager.getInstance(activity).sendBroadcast(intent);
			}
		});
	}
}
