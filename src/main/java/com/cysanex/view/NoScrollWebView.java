/*
 * A WebView that measures itself at its full content height and hides its own scroll bar and
 * over-scroll effect. An enclosing ScrollView then scrolls the whole page as one piece.
 */
package com.cysanex.view;

import android.content.Context;
import android.util.AttributeSet;
import android.webkit.WebView;

/**
 * 展开全部内容高度、自身不滚动的WebView，放在ScrollView里面。
 */
public class NoScrollWebView extends WebView {

	public NoScrollWebView(Context context) {
		super(context);
		// Both constructors call init, so the scroll bar and over-scroll settings hold however the
		// view is created.
		init();
	}

	public NoScrollWebView(Context context, AttributeSet attrs) {
		super(context, attrs);
		init();
	}

	private void init() {
		setVerticalScrollBarEnabled(false);
		setOverScrollMode(OVER_SCROLL_NEVER);
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		// An AT_MOST bound of Integer.MAX_VALUE >> 2, the largest value a MeasureSpec can hold,
		// lets the web view report its whole content height.
		int expandSpec = MeasureSpec.makeMeasureSpec(Integer.MAX_VALUE >> 2, MeasureSpec.AT_MOST);
		super.onMeasure(widthMeasureSpec, expandSpec);
	}
}
