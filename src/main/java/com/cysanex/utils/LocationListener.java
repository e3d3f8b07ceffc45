/*
 * Wraps a Baidu LocationClient built on the application context and registers itself as that
 * client's listener. start and stop pass straight through to the client. Each fix arrives in
 * onReceiveLocation, which forwards province, city, district, street and coordinates to the
 * callback set most recently. A fix is dropped when the location or the callback is null.
 */
package com.cysanex.utils;

import android.content.Context;

import com.baidu.location.BDLocation;
import com.baidu.location.BDLocationListener;
import com.baidu.location.LocationClient;

/**
 * 定位：包一层百度定位 LocationClient。应用里只有一个实例（BaseApplication.locationListener），
 * 谁最后 setOnlocationListener 谁收到定位结果。
 */
public class LocationListener implements BDLocationListener {
	private LocationClient locationClient;
	private OnLocationListener onLocationListener;

	public LocationListener(Context context) {
		locationClient = new LocationClient(context.getApplicationContext());
		locationClient.registerLocationListener(this);
	}

	public void setOnlocationListener(OnLocationListener onLocationListener) {
		this.onLocationListener = onLocationListener;
	}

	// 开始定位
	public void start() {
		locationClient.start();
	}

	// 停止定位
	public void stop() {
		locationClient.stop();
	}

	@Override
	public void onReceiveLocation(BDLocation location) {
		if (location == null || onLocationListener == null) {
			return;
		}
		// The street value is passed in the parameter named addr.
		onLocationListener.OnLocation(location.getProvince(), location.getCity(), location.getDistrict(),
				location.getStreet(), location.getLatitude(), location.getLongitude());
	}

	public interface OnLocationListener {
		void OnLocation(String province, String city, String district, String addr, double latitude, double longitude);
	}
}
