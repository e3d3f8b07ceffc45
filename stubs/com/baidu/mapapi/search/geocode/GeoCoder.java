// 百度检索 SDK 的替身（stand-in for Baidu search SDK com.baidu.mapapi.search.geocode.GeoCoder），不是真正的 SDK。
// 按城市和地址在 Places 小表里查坐标，结果在主线程上回调。
package com.baidu.mapapi.search.geocode;

import android.os.Handler;
import android.os.Looper;

import com.baidu.mapapi.model.LatLng;
import com.baidu.mapapi.search.Places;

public class GeoCoder {
	private OnGetGeoCoderResultListener listener;

	private GeoCoder() {
	}

	public static GeoCoder newInstance() {
		return new GeoCoder();
	}

	public void setOnGetGeoCodeResultListener(OnGetGeoCoderResultListener listener) {
		this.listener = listener;
	}

	/**
	 * Always returns true, and the answer comes from the Places table; Baidu's SDK sends an online
	 * request and can return false.
	 */
	public boolean geocode(final GeoCodeOption option) {
		new Handler(Looper.getMainLooper()).post(new Runnable() {
			@Override
			public void run() {
				if (listener == null) {
					return;
				}
				Places.Place p = Places.geocode(option.city, option.address);
				LatLng location = p == null ? null : new LatLng(p.lat, p.lng);
				listener.onGetGeoCodeResult(new GeoCodeResult(option.address, location));
			}
		});
		return true;
	}

	public void destroy() {
		listener = null;
	}
}
