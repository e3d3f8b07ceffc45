// 百度地图 SDK 的替身（stand-in for Baidu map SDK com.baidu.mapapi.map.BitmapDescriptor），不是真正的 SDK。
package com.baidu.mapapi.map;

/** 标注图标：只记资源 id。 */
public class BitmapDescriptor {
	private final int resourceId;

	BitmapDescriptor(int resourceId) {
		this.resourceId = resourceId;
	}

	public int getResourceId() {
		return resourceId;
	}
}
