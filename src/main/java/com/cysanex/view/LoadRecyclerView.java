/*
 * A RecyclerView that loads more when a downward scroll reaches the end and refreshes when the
 * user pulls down at the top and releases. Each callback sets a busy flag that blocks repeats
 * until the owner calls stopRefresh or stopLoadMore. Extra bottom padding leaves a band where draw
 * renders the footer text below the last item.
 */
package com.cysanex.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.MotionEvent;

/**
 * 滑到底部自动加载更多的RecyclerView，在顶部下拉松开时刷新。
 * 底部文字画在列表下方留出的空白里。
 */
public class LoadRecyclerView extends RecyclerView {

	private LRListViewListener mListener;
	/**
	 * Set before onRefresh and cleared only by stopRefresh, so further pulls are ignored until
	 * then.
	 */
	private boolean mRefreshing = false;
	/**
	 * Set before onLoadMore and cleared only by stopLoadMore.
	 */
	private boolean mLoading = false;
	private String mFooterText = "";

	private Paint mFooterPaint;
	private int mFooterHeight;
	private int mPullDistance;
	/**
	 * A value of -1 means no gesture is being tracked.
	 */
	private float mStartY = -1;

	public LoadRecyclerView(Context context) {
		super(context);
		initView(context);
	}

	public LoadRecyclerView(Context context, AttributeSet attrs) {
		super(context, attrs);
		initView(context);
	}

	public LoadRecyclerView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		initView(context);
	}

	private void initView(Context context) {
		float density = context.getResources().getDisplayMetrics().density;
		mFooterHeight = (int) (40 * density);
		mPullDistance = (int) (60 * density);
		mFooterPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
		mFooterPaint.setColor(Color.GRAY);
		mFooterPaint.setTextSize(14 * density);
		mFooterPaint.setTextAlign(Paint.Align.CENTER);
		// 底部留出一行文字的位置
		setPadding(getPaddingLeft(), getPaddingTop(), getPaddingRight(), getPaddingBottom() + mFooterHeight);
		// Lets items scroll through the padding, leaving the footer band visible below the last
		// item.
		setClipToPadding(false);

		addOnScrollListener(new OnScrollListener() {
			@Override
			public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
				// 向下滑动到了最底部
				if (dy > 0 && !canScrollVertically(1)) {
					// With dy > 0 only downward scrolls count, and the loading flag limits it to
					// one call per cycle.
					startLoadMore();
				}
			}
		});
	}

	public void setLRListViewListener(LRListViewListener listener) {
		mListener = listener;
	}

	private void startLoadMore() {
		if (mLoading || mListener == null) {
			return;
		}
		mLoading = true;
		mListener.onLoadMore();
	}

	public void stopRefresh() {
		mRefreshing = false;
	}

	public void stopLoadMore() {
		mLoading = false;
	}

	public void setFooterText(String text) {
		mFooterText = text;
		invalidate();
	}

	@Override
	public boolean dispatchTouchEvent(MotionEvent ev) {
		switch (ev.getAction()) {
			case MotionEvent.ACTION_DOWN:
				// Raw screen Y keeps the distance correct even if the list moves during the drag.
				mStartY = ev.getRawY();
				break;
			case MotionEvent.ACTION_UP:
				// 在顶部下拉超过一定距离松开即刷新
				if (mStartY >= 0 && ev.getRawY() - mStartY > mPullDistance
						&& !canScrollVertically(-1) && !mRefreshing && mListener != null) {
					// At density 2 the threshold is 120px, so a 150px pull released while already
					// at the top triggers a refresh.
					mRefreshing = true;
					mListener.onRefresh();
				}
				mStartY = -1;
				break;
			case MotionEvent.ACTION_CANCEL:
				mStartY = -1;
				break;
			default:
				break;
		}
		// Events always continue to normal handling, so the pull still scrolls or flings.
		return super.dispatchTouchEvent(ev);
	}

	@Override
	public void draw(Canvas canvas) {
		super.draw(canvas);
		// 只在列表有内容且已到底部时画底部文字
		if (!TextUtils.isEmpty(mFooterText) && getChildCount() > 0 && !canScrollVertically(1)) {
			int bottom = 0;
			for (int i = 0; i < getChildCount(); i++) {
				// Uses the lowest child bottom so the text sits under the last visible item.
				bottom = Math.max(bottom, getChildAt(i).getBottom());
			}
			// Centres the text in the 40dp band: ascent is negative, so subtracting half of
			// descent plus ascent moves the baseline down by half the text height.
			float y = bottom + mFooterHeight / 2f - (mFooterPaint.descent() + mFooterPaint.ascent()) / 2f;
			canvas.drawText(mFooterText, getWidth() / 2f, y, mFooterPaint);
		}
	}

	/**
	 * 刷新和加载更多的回调
	 */
	public interface LRListViewListener {
		void onRefresh();

		void onLoadMore();
	}
}
