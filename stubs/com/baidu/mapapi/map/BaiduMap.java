// 百度地图 SDK 的替身（stand-in for Baidu map SDK com.baidu.mapapi.map.BaiduMap），不是真正的 SDK。
// 没有地图数据：只记下覆盖物和地图状态，MapView 据此画一个示意。
package com.baidu.mapapi.map;

import com.baidu.mapapi.model.LatLng;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class BaiduMap {
	private final MapView view;
	private final List<OverlayOptions> overlays = new ArrayList<OverlayOptions>();
	private MapStatus status = new MapStatus(new LatLng(39.6309, 118.1802), 12);

	BaiduMap(MapView view) {
		this.view = view;
	}

	/**
	 * This returns nothing, whereas Baidu's addOverlay returns the Overlay it created.
	 */
	public void addOverlay(OverlayOptions options) {
		overlays.add(options);
		view.invalidate();
	}

	public void clear() {
		overlays.clear();
		view.invalidate();
	}

	public void setMapStatus(MapStatusUpdate update) {
		if (update != null && update.status != null) {
			status = update.status;
			view.invalidate();
		}
	}

	public MapStatus getMapStatus() {
		return status;
	}

	/** 当前的覆盖物（替身用来查看地图上有什么）。 */
	public List<OverlayOptions> getOverlays() {
		return Collections.unmodifiableList(overlays);
	}
}
