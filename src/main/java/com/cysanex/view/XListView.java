/*
 * A ListView with a pull-to-refresh header row and a load-more footer row. Each row is a
 * LinearLayout wrapping one TextView, and hiding that TextView with GONE collapses the row.
 * dispatchTouchEvent tracks the raw vertical distance from the start of a gesture. A downward drag
 * at the top shows the header, and releasing past mPullDistance calls onFresh. An upward drag with
 * the footer visible that is released past that distance calls startLoadMore. The refreshing and
 * loading flags block repeat callbacks until the caller ends the work with stopRefresh or
 * stopLoadMore.
 */
package com.cysanex.view;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

/**
 * 带下拉刷新头部和“加载更多”底部的ListView。
 * 下拉到顶部后松开、或调用onFresh()时回调onRefresh()；点击底部或在底部上拉时回调onLoadMore()。
 */
public class XListView extends ListView {

	private static final String HEADER_NORMAL = "下拉刷新";
	private static final String HEADER_READY = "松开刷新";
	private static final String HEADER_REFRESHING = "正在刷新...";
	private static final String FOOTER_NORMAL = "加载更多";
	private static final String FOOTER_LOADING = "正在加载...";

	/**
	 * May be null, in which case the refresh and load-more callbacks are skipped.
	 */
	private IXListViewListener mListener;

	private LinearLayout mHeaderView;
	private TextView mHeaderText;
	private LinearLayout mFooterView;
	private TextView mFooterText;

	private boolean mEnablePullRefresh = true;
	/**
	 * Load-more starts disabled and the footer text hidden. setPullLoadEnable(true) turns both on.
	 */
	private boolean mEnablePullLoad = false;
	/**
	 * Set when a callback is started and cleared only by stopRefresh or stopLoadMore. While set,
	 * gestures and footer clicks cannot start the same callback again.
	 */
	private boolean mPullRefreshing = false;
	private boolean mPullLoading = false;

	/**
	 * -1 means no gesture start has been recorded.
	 */
	private float mStartY = -1;
	/**
	 * The drag threshold is 60 dp, which is 180 px at density 3.
	 */
	private int mPullDistance;

	public XListView(Context context) {
		super(context);
		initView(context);
	}

	public XListView(Context context, AttributeSet attrs) {
		super(context, attrs);
		initView(context);
	}

	public XListView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		initView(context);
	}

	private void initView(Context context) {
		float density = context.getResources().getDisplayMetrics().density;
		mPullDistance = (int) (60 * density);
		int padding = (int) (12 * density);

		// 头部：外层LinearLayout包住文字，文字GONE时头部高度为0
		mHeaderView = new LinearLayout(context);
		// The header text starts hidden, so the header row has no height until a pull begins.
		mHeaderText = createText(context, HEADER_NORMAL, padding);
		mHeaderText.setVisibility(View.GONE);
		mHeaderView.addView(mHeaderText, new LinearLayout.LayoutParams(
				LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT));
		// Added as a header that cannot be selected, with no data. The header counts in getCount
		// and sits at position 0, so getFirstVisiblePosition() == 0 means the header row is
		// visible.
		addHeaderView(mHeaderView, null, false);

		// 底部：点击加载更多
		mFooterView = new LinearLayout(context);
		mFooterText = createText(context, FOOTER_NORMAL, padding);
		mFooterText.setVisibility(View.GONE);
		// A footer click takes the same path as an upward pull, so the enabled and already-loading
		// checks apply to it too.
		mFooterText.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				startLoadMore();
			}
		});
		mFooterView.addView(mFooterText, new LinearLayout.LayoutParams(
				LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT));
		// The footer is the last position, getCount() - 1, which the gesture code uses to detect
		// the bottom.
		addFooterView(mFooterView, null, false);
	}

	private TextView createText(Context context, String text, int padding) {
		TextView textView = new TextView(context);
		textView.setText(text);
		textView.setTextSize(14);
		textView.setTextColor(Color.GRAY);
		textView.setGravity(Gravity.CENTER);
		textView.setPadding(padding, padding, padding, padding);
		return textView;
	}

	public void setXListViewListener(IXListViewListener listener) {
		mListener = listener;
	}

	/**
	 * 是否允许下拉刷新
	 */
	public void setPullRefreshEnable(boolean enable) {
		mEnablePullRefresh = enable;
		// Disabling hides the header at once. Enabling shows nothing until the next pull.
		if (!enable) {
			mHeaderText.setVisibility(View.GONE);
		}
	}

	/**
	 * 是否允许加载更多，同时显示或隐藏底部
	 */
	public void setPullLoadEnable(boolean enable) {
		mEnablePullLoad = enable;
		if (enable) {
			// Resets the text so a leftover loading or custom text is replaced.
			mFooterText.setText(FOOTER_NORMAL);
			mFooterText.setVisibility(View.VISIBLE);
		} else {
			mFooterText.setVisibility(View.GONE);
		}
	}

	/**
	 * 主动刷新一次：显示“正在刷新...”并回调onRefresh()
	 */
	public void onFresh() {
		// The refreshing flag and the callback happen even when pull refresh is disabled. Only the
		// header text depends on mEnablePullRefresh.
		mPullRefreshing = true;
		if (mEnablePullRefresh) {
			mHeaderText.setText(HEADER_REFRESHING);
			mHeaderText.setVisibility(View.VISIBLE);
		}
		if (mListener != null) {
			mListener.onRefresh();
		}
	}

	private void startLoadMore() {
		// Returns when load-more is disabled, or when a load is running and not yet ended by
		// stopLoadMore.
		if (!mEnablePullLoad || mPullLoading) {
			return;
		}
		mPullLoading = true;
		mFooterText.setText(FOOTER_LOADING);
		if (mListener != null) {
			mListener.onLoadMore();
		}
	}

	/**
	 * 停止刷新，收起头部
	 */
	public void stopRefresh() {
		mPullRefreshing = false;
		mHeaderText.setText(HEADER_NORMAL);
		mHeaderText.setVisibility(View.GONE);
	}

	/**
	 * 停止加载更多，底部恢复“加载更多”
	 */
	public void stopLoadMore() {
		mPullLoading = false;
		// Only the text and the flag are reset. The footer's visibility is left as it is.
		mFooterText.setText(FOOTER_NORMAL);
	}

	/**
	 * The next startLoadMore or stopLoadMore overwrites this text.
	 */
	public void setFootText(String text) {
		mFooterText.setText(text);
	}

	public void setHeaderBackBg(int colorRes) {
		// Takes a resource id, such as a colour or drawable resource, not a colour value.
		mHeaderView.setBackgroundResource(colorRes);
	}

	public void setFooterBackBg(int colorRes) {
		mFooterView.setBackgroundResource(colorRes);
	}

	/**
	 * 简单的手势：在顶部下拉超过一定距离松开即刷新，在底部上拉超过一定距离松开即加载更多
	 */
	@Override
	public boolean dispatchTouchEvent(MotionEvent ev) {
		switch (ev.getAction()) {
			case MotionEvent.ACTION_DOWN:
				// Raw screen Y is used, so the list's own scrolling does not shift the reference
				// point.
				mStartY = ev.getRawY();
				break;
			case MotionEvent.ACTION_MOVE:
				// If no DOWN was recorded, the first MOVE becomes the starting point.
				if (mStartY < 0) {
					mStartY = ev.getRawY();
				}
				float moveY = ev.getRawY() - mStartY;
				if (mEnablePullRefresh && !mPullRefreshing && moveY > 0 && getFirstVisiblePosition() == 0) {
					// At a 180 px threshold, a 100 px drag shows the pull text and a 200 px drag
					// shows the release text.
					mHeaderText.setText(moveY > mPullDistance ? HEADER_READY : HEADER_NORMAL);
					mHeaderText.setVisibility(View.VISIBLE);
				}
				break;
			case MotionEvent.ACTION_UP:
			case MotionEvent.ACTION_CANCEL:
				// Only gestures with a recorded start are judged. The start is reset to -1 so the
				// next gesture begins fresh.
				if (mStartY >= 0) {
					float distance = ev.getRawY() - mStartY;
					mStartY = -1;
					if (mEnablePullRefresh && !mPullRefreshing) {
						// A refresh needs an ACTION_UP past the threshold with the header row
						// visible. ACTION_CANCEL, a short drag or an upward drag only hides the
						// header.
						if (distance > mPullDistance && getFirstVisiblePosition() == 0
								&& ev.getAction() == MotionEvent.ACTION_UP) {
							onFresh();
						} else {
							mHeaderText.setVisibility(View.GONE);
						}
					}
					// An upward release past the threshold with the footer row visible triggers
					// loading. startLoadMore still checks mEnablePullLoad and mPullLoading.
					if (distance < -mPullDistance && getLastVisiblePosition() == getCount() - 1
							&& ev.getAction() == MotionEvent.ACTION_UP) {
						startLoadMore();
					}
				}
				break;
			default:
				break;
		}
		// Every event still reaches ListView, so scrolling and item clicks keep working alongside
		// the pull gestures.
		return super.dispatchTouchEvent(ev);
	}

	/**
	 * 刷新和加载更多的回调
	 */
	public interface IXListViewListener {
		void onRefresh();

		void onLoadMore();
	}
}
