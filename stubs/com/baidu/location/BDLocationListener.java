// 百度定位 SDK 的替身（stand-in for Baidu location SDK com.baidu.location.BDLocationListener），不是真正的 SDK。
package com.baidu.location;

public interface BDLocationListener {
	void onReceiveLocation(BDLocation location);
}
