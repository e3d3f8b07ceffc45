// 百度检索 SDK 的替身（stand-in for Baidu search SDK com.baidu.mapapi.search.geocode.OnGetGeoCoderResultListener），不是真正的 SDK。
package com.baidu.mapapi.search.geocode;

public interface OnGetGeoCoderResultListener {
	void onGetGeoCodeResult(GeoCodeResult result);

	void onGetReverseGeoCodeResult(ReverseGeoCodeResult result);
}
