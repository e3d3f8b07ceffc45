/*
 * Provides a per-install identifier kept through ConstantTools, and the app's version name and
 * code read from its own package info.
 */
package com.cysanex.utils;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;

import java.util.UUID;

/**
 * 设备标识与应用版本
 */
public class DeviceUtils {

	private static final String KEY_UUID = "device_uuid";

	/** 本机唯一标识：首次生成随机 UUID 并保存在配置中 */
	public static String getUUID(Context context) {
		String uuid = ConstantTools.getAcaCheConfig_String(context, KEY_UUID, "");
		// Generated once and saved, so later calls return the same value until the stored settings
		// are cleared.
		if (uuid.equals("")) {
			uuid = UUID.randomUUID().toString();
			ConstantTools.putAcaCheConfig_String(context, KEY_UUID, uuid);
		}
		return uuid;
	}

	public static String getVersionName(Context context) {
		PackageInfo info = getPackageInfo(context);
		// Missing package info or a missing version name yields ""; getVersionCode yields 0 when
		// package info is missing.
		return info == null || info.versionName == null ? "" : info.versionName;
	}

	@SuppressWarnings("deprecation")
	public static int getVersionCode(Context context) {
		PackageInfo info = getPackageInfo(context);
		return info == null ? 0 : info.versionCode;
	}

	private static PackageInfo getPackageInfo(Context context) {
		try {
			return context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
			return null;
		}
	}
}
