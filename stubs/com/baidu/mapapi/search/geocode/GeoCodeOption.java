// 百度检索 SDK 的替身（stand-in for Baidu search SDK com.baidu.mapapi.search.geocode.GeoCodeOption），不是真正的 SDK。
package com.baidu.mapapi.search.geocode;

public class GeoCodeOption {
	String city;
	String address;

	public GeoCodeOption city(String city) {
		this.city = city;
		return this;
	}

	public GeoCodeOption address(String address) {
		this.address = address;
		return this;
	}
}
