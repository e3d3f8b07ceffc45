/*
 * Builds in code a white card with rounded corners, holding a question line and a fixed-size vote
 * button below it. Clicking the button calls the listener's onVoteMerge if one is set. The
 * listener is read at click time, so it may be set after construction.
 */
package com.cysanex.view;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

/**
 * 投票确认内容：提示文字和“投票”按钮，点击“投票”回调OnVoteMergeListener.onVoteMerge()。
 */
public class VoteLinearLayout extends LinearLayout {

	/**
	 * Null until setOnVoteMergeListener is called. Clicks before that do nothing.
	 */
	private OnVoteMergeListener listener;

	public VoteLinearLayout(Context context) {
		super(context);
		initView(context);
	}

	public VoteLinearLayout(Context context, AttributeSet attrs) {
		super(context, attrs);
		initView(context);
	}

	private void initView(Context context) {
		float density = context.getResources().getDisplayMetrics().density;
		int padding = (int) (20 * density);
		setOrientation(VERTICAL);
		setGravity(Gravity.CENTER_HORIZONTAL);
		// The same 20 dp value is used as the card's inner padding and, further down, as the
		// button's top margin.
		setPadding(padding, padding, padding, padding);
		GradientDrawable bg = new GradientDrawable();
		bg.setColor(Color.WHITE);
		bg.setCornerRadius(8 * density);
		setBackground(bg);

		TextView tv_title = new TextView(context);
		tv_title.setText("确定为TA投上一票吗？");
		tv_title.setTextSize(16);
		tv_title.setTextColor(Color.DKGRAY);
		tv_title.setGravity(Gravity.CENTER);
		addView(tv_title, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));

		TextView tv_vote = new TextView(context);
		tv_vote.setText("投票");
		tv_vote.setTextSize(16);
		tv_vote.setTextColor(Color.WHITE);
		tv_vote.setGravity(Gravity.CENTER);
		GradientDrawable voteBg = new GradientDrawable();
		voteBg.setColor(0xFFFF6600);
		voteBg.setCornerRadius(4 * density);
		// The button is a plain TextView with a rounded background drawable, so its click listener
		// is what makes it respond.
		tv_vote.setBackground(voteBg);
		tv_vote.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				if (listener != null) {
					listener.onVoteMerge();
				}
			}
		});
		// The button is a fixed 160 by 40 dp, which is 320 by 80 px at density 2.
		LayoutParams voteParams = new LayoutParams((int) (160 * density), (int) (40 * density));
		voteParams.topMargin = padding;
		addView(tv_vote, voteParams);
	}

	public void setOnVoteMergeListener(OnVoteMergeListener listener) {
		this.listener = listener;
	}

	/**
	 * 确认投票的回调
	 */
	public interface OnVoteMergeListener {
		void onVoteMerge();
	}
}
