/*
 * Runs once per process before any activity starts. It initializes JPush with debug logging off
 * and gives the Universal Image Loader singleton its default configuration so later image loads
 * can use it. It also creates the shared location listener.
 */
package com.cysanex.base;

import android.app.Application;

import cn.jpush.android.api.JPushInterface;

import com.cysanex.utils.LocationListener;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;

/**
 * 应用入口：初始化极光推送、图片加载器，并持有全局共享的定位监听。
 */
public class BaseApplication extends Application
{
	/**
	 * 全局唯一的定位监听，各页面替换回调后调用start()，定位成功后调用stop()
	 */
	public LocationListener locationListener;

	@Override
	public void onCreate()
	{
		super.onCreate();
		// 极光推送
		JPushInterface.setDebugMode(false);
		JPushInterface.init(this);
		// 图片加载器
		ImageLoader.getInstance().init(ImageLoaderConfiguration.createDefault(this));
		// 定位
		locationListener = new LocationListener(this);
	}
}
