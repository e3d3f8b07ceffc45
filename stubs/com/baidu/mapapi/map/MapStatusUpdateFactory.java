// 百度地图 SDK 的替身（stand-in for Baidu map SDK com.baidu.mapapi.map.MapStatusUpdateFactory），不是真正的 SDK。
package com.baidu.mapapi.map;

public class MapStatusUpdateFactory {
	public static MapStatusUpdate newMapStatus(MapStatus status) {
		return new MapStatusUpdate(status);
	}
}
