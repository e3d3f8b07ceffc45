// 百度定位 SDK 的替身（stand-in for Baidu location SDK com.baidu.location.LocationClient），不是真正的 SDK，按应用的调用方写成。
// 没有定位：每次 start() 在主线程上回答一个固定的地方，由系统属性给出
// location.lat / location.lng / location.province / location.city / location.district / location.addr，
// 默认是河北省唐山市路北区新华东道（39.6309, 118.1802）。stop() 之后不再回答。
package com.baidu.location;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import java.util.ArrayList;
import java.util.List;

public class LocationClient {
	private final List<BDLocationListener> listeners = new ArrayList<BDLocationListener>();
	private final Handler handler = new Handler(Looper.getMainLooper());
	private boolean started;

	private final Runnable deliver = new Runnable() {
		@Override
		public void run() {
			if (!started) {
				return;
			}
			BDLocation location = new BDLocation(
					Double.parseDouble(System.getProperty("location.lat", "39.6309")),
					Double.parseDouble(System.getProperty("location.lng", "118.1802")),
					System.getProperty("location.province", "河北省"),
					System.getProperty("location.city", "唐山市"),
					System.getProperty("location.district", "路北区"),
					System.getProperty("location.addr", "新华东道"));
			for (BDLocationListener l : new ArrayList<BDLocationListener>(listeners)) {
				l.onReceiveLocation(location);
			}
		}
	};

	/**
	 * The context is ignored.
	 */
	public LocationClient(Context context) {
	}

	public void registerLocationListener(BDLocationListener listener) {
		if (!listeners.contains(listener)) {
			listeners.add(listener);
		}
	}

	public void start() {
		started = true;
		handler.removeCallbacks(deliver);
		// Each start() gives one answer. Baidu's client keeps locating at the interval set in its
		// client options.
		handler.post(deliver);
	}

	public void stop() {
		started = false;
		handler.removeCallbacks(deliver);
	}

	public boolean isStarted() {
		return started;
	}
}
