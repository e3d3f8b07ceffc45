/*
 * Rounds metres to the nearest int and leaves the formatting to DateUtils; 1234.6 becomes 1235.
 */
package com.cysanex.utils;

import android.content.Context;

/**
 * 显示用的格式化
 */
public class Tools {

	/** 距离（米）：超过 500 米显示 "1.2km"，否则 "300m" */
	public static String getDisplayDistance(double distance, Context context) {
		return DateUtils.getDisplayDistance((int) Math.round(distance), context);
	}
}
