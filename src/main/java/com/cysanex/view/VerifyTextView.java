/*
 * A text view that counts down a 60-second resend delay. onClickCheckListener disables the view
 * and schedules a Runnable on the main-thread Handler. Each run of that Runnable lowers the count
 * by one and reschedules itself, until the count reaches zero and the view is enabled again. The
 * counting flag keeps a second call from starting a parallel chain. Detaching the view removes any
 * pending tick.
 */
package com.cysanex.view;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.util.AttributeSet;
import android.widget.TextView;

/**
 * 获取验证码按钮：onClickCheckListener()开始60秒倒计时，倒计时期间不可点击，结束后恢复“获取验证码”。
 */
public class VerifyTextView extends TextView {

	private static final int TOTAL_SECONDS = 60;

	/**
	 * Bound to the main looper, so the text and enabled-state changes in tick always run on the UI
	 * thread.
	 */
	private final Handler handler = new Handler(Looper.getMainLooper());
	private int seconds;
	private boolean counting = false;

	private final Runnable tick = new Runnable() {
		@Override
		public void run() {
			// The first tick comes one second after the start and shows 59. The 60th tick brings
			// the count to 0 and restores the view.
			seconds--;
			if (seconds <= 0) {
				counting = false;
				setEnabled(true);
				setText("获取验证码");
			} else {
				setText(seconds + "秒后重发");
				handler.postDelayed(this, 1000);
			}
		}
	};

	public VerifyTextView(Context context) {
		super(context);
	}

	public VerifyTextView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public VerifyTextView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	/**
	 * 开始倒计时，倒计时中再次调用无效
	 */
	public void onClickCheckListener() {
		// While a countdown is running, further calls return at once. Without this check, a second
		// chain of ticks would double the countdown speed.
		if (counting) {
			return;
		}
		counting = true;
		seconds = TOTAL_SECONDS;
		setEnabled(false);
		setText(seconds + "秒后重发");
		handler.postDelayed(tick, 1000);
	}

	@Override
	protected void onDetachedFromWindow() {
		// Removing the pending tick stops it from rescheduling itself and updating a view that is
		// no longer shown.
		handler.removeCallbacks(tick);
		super.onDetachedFromWindow();
	}
}
