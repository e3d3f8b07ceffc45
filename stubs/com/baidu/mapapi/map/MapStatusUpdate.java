// 百度地图 SDK 的替身（stand-in for Baidu map SDK com.baidu.mapapi.map.MapStatusUpdate），不是真正的 SDK。
package com.baidu.mapapi.map;

/** 一次地图状态变更。 */
public class MapStatusUpdate {
	final MapStatus status;

	MapStatusUpdate(MapStatus status) {
		this.status = status;
	}
}
