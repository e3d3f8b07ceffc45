/*
 * Shows a centred PopupWindow containing a VoteLinearLayout. Both are created on the first show
 * call and reused after that. The listener passed to the constructor is handed to the layout, and
 * the caller is expected to call dismiss itself after voting. dismiss does nothing before the
 * first show.
 */
package com.cysanex.view;

import android.app.Activity;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.widget.PopupWindow;

/**
 * 居中的投票确认弹窗，内容是VoteLinearLayout；点击“投票”回调onVoteMerge()，
 * 由调用者发请求并dismiss()。
 */
public class VotePopWindow {

	private Activity activity;
	private VoteLinearLayout.OnVoteMergeListener listener;
	/**
	 * Stays null until the first show, which is why dismiss checks for null.
	 */
	private PopupWindow votePopupWindow = null;

	public VotePopWindow(Activity activity, VoteLinearLayout.OnVoteMergeListener listener) {
		this.activity = activity;
		this.listener = listener;
	}

	public void show() {
		if (votePopupWindow == null) {
			VoteLinearLayout voteView = new VoteLinearLayout(activity);
			voteView.setOnVoteMergeListener(listener);
			votePopupWindow = new PopupWindow(voteView, LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
			// A transparent background lets the card's rounded corners show. Having a background
			// also lets outside-touch dismissal work together with setOutsideTouchable.
			votePopupWindow.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
			votePopupWindow.setOutsideTouchable(true);
			votePopupWindow.setTouchable(true);
			votePopupWindow.setFocusable(true);
		}
		// Anchors to the activity's content view, centred with no offset.
		votePopupWindow.showAtLocation((View) activity.getWindow().getDecorView()
				.findViewById(android.R.id.content), Gravity.CENTER, 0, 0);
	}

	public void dismiss() {
		if (votePopupWindow != null) {
			votePopupWindow.dismiss();
		}
	}
}
