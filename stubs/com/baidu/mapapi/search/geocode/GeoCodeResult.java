// 百度检索 SDK 的替身（stand-in for Baidu search SDK com.baidu.mapapi.search.geocode.GeoCodeResult），不是真正的 SDK。
package com.baidu.mapapi.search.geocode;

import com.baidu.mapapi.model.LatLng;

/** 地理编码结果；没找到时 getLocation() 为 null。 */
public class GeoCodeResult {
	private final String address;
	private final LatLng location;

	GeoCodeResult(String address, LatLng location) {
		this.address = address;
		this.location = location;
	}

	public String getAddress() {
		return address;
	}

	public LatLng getLocation() {
		return location;
	}
}
