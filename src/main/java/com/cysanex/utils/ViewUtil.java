/*
 * Sizes a ListView to show every row without scrolling.
 */
package com.cysanex.utils;

import android.view.View;
import android.view.ViewGroup;
import android.widget.ListAdapter;
import android.widget.ListView;

/**
 * 视图工具
 */
public class ViewUtil {

	/**
	 * 按所有行的高度（加分割线）设置 ListView 的高度，并返回该高度
	 */
	public static int setListViewHeight(ListView listView) {
		ListAdapter adapter = listView.getAdapter();
		if (adapter == null) {
			return 0;
		}
		int totalHeight = 0;
		int count = adapter.getCount();
		for (int i = 0; i < count; i++) {
			// Each row is built fresh with no recycled view and measured without constraints, so
			// it reports its natural height.
			View item = adapter.getView(i, null, listView);
			item.measure(View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED),
					View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED));
			totalHeight += item.getMeasuredHeight();
		}
		// Dividers lie only between rows: 3 rows of 50px with a 2px divider give 150 + 4 = 154,
		// and 0 rows give 0.
		totalHeight += listView.getDividerHeight() * Math.max(count - 1, 0);
		ViewGroup.LayoutParams params = listView.getLayoutParams();
		if (params != null) {
			params.height = totalHeight;
			listView.setLayoutParams(params);
		}
		return totalHeight;
	}
}
