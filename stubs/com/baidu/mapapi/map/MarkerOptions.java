// 百度地图 SDK 的替身（stand-in for Baidu map SDK com.baidu.mapapi.map.MarkerOptions），不是真正的 SDK。
package com.baidu.mapapi.map;

import com.baidu.mapapi.model.LatLng;

/** 标注：位置和图标。 */
public class MarkerOptions extends OverlayOptions {
	private LatLng position;
	private BitmapDescriptor icon;

	/**
	 * Null is kept here; the Baidu SDK throws IllegalArgumentException.
	 */
	public MarkerOptions position(LatLng position) {
		this.position = position;
		return this;
	}

	public MarkerOptions icon(BitmapDescriptor icon) {
		this.icon = icon;
		return this;
	}

	public LatLng getPosition() {
		return position;
	}

	public BitmapDescriptor getIcon() {
		return icon;
	}
}
