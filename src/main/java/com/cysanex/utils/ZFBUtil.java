/*
 * Reports an Alipay result without paying. A new thread builds a raw result string and sends it to
 * the given handler as a Message with what set to SDK_PAY_FLAG.
 */
package com.cysanex.utils;

import android.app.Activity;
import android.os.Handler;
import android.os.Message;

import com.cysanex.bean.Order;

/**
 * 支付宝支付。本工程没有支付宝 SDK，也就没有真正的付款：在后台线程里（和 SDK 的阻塞调用一样）
 * 得出一个“未支付”的原始结果，用 what==1 发给 handler，由 PayResult 解析。
 * 订单不完整回答 4000（订单支付失败），否则回答 6001（用户中途取消）。
 */
public class ZFBUtil {
	public static final int SDK_PAY_FLAG = 1;

	public static void pay(final Handler handler, Activity activity, final Order order) {
		new Thread(new Runnable() {
			@Override
			public void run() {
				String raw;
				// A null order or an empty order_no selects the 4000 string; any other order
				// selects 6001.
				if (order == null || order.order_no == null || "".equals(order.order_no)) {
					raw = "resultStatus={4000};memo={订单信息不完整};result={}";
				} else {
					raw = "resultStatus={6001};memo={用户中途取消};result={}";
				}
				Message msg = new Message();
				msg.what = SDK_PAY_FLAG;
				msg.obj = raw;
				// The message is handled on the handler's own looper thread, not on this worker
				// thread.
				handler.sendMessage(msg);
			}
		}).start();
	}
}
