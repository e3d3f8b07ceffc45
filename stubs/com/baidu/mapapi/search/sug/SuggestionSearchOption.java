// 百度检索 SDK 的替身（stand-in for Baidu search SDK com.baidu.mapapi.search.sug.SuggestionSearchOption），不是真正的 SDK。
package com.baidu.mapapi.search.sug;

import com.baidu.mapapi.model.LatLng;

public class SuggestionSearchOption {
	String keyword;
	String city;
	LatLng location;

	public SuggestionSearchOption keyword(String keyword) {
		this.keyword = keyword;
		return this;
	}

	/**
	 * Unlike in Baidu's SDK, the city set here is never read.
	 */
	public SuggestionSearchOption city(String city) {
		this.city = city;
		return this;
	}

	public SuggestionSearchOption location(LatLng location) {
		this.location = location;
		return this;
	}
}
