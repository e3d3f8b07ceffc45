// 百度检索 SDK 的替身（stand-in for Baidu search SDK com.baidu.mapapi.search.geocode.ReverseGeoCodeResult），不是真正的 SDK。
package com.baidu.mapapi.search.geocode;

import com.baidu.mapapi.model.LatLng;

/** 反地理编码结果（应用只实现了回调，替身不会发起反地理编码）。 */
public class ReverseGeoCodeResult {
	private final LatLng location;

	ReverseGeoCodeResult(LatLng location) {
		this.location = location;
	}

	public LatLng getLocation() {
		return location;
	}
}
