// 百度地图 SDK 的替身（stand-in for Baidu map SDK com.baidu.mapapi.map.BitmapDescriptorFactory），不是真正的 SDK。
package com.baidu.mapapi.map;

public class BitmapDescriptorFactory {
	public static BitmapDescriptor fromResource(int resourceId) {
		return new BitmapDescriptor(resourceId);
	}
}
