/*
 * Pages through prebuilt guide views, using ViewPagerAdapter's add and remove handling unchanged.
 */
package com.cysanex.adapter;

import android.view.View;

import java.util.List;

/**
 * 引导页适配器，每页是一个已填充好的View。
 */
public class GuidePageAdapter extends ViewPagerAdapter {

	public GuidePageAdapter(List<View> views) {
		super(views);
	}
}
