/*
 * Stores settings in one private SharedPreferences file opened from the application context. Every
 * getter fetches the raw stored object through getAll and converts it, so a key written with one
 * type can be read with another getter. Each putter writes its own type and saves with apply.
 */
package com.cysanex.utils;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * 持久化配置（SharedPreferences）。按类型写入；读取时兼容其他类型写入的同名值，
 * 例如 _String 写入的 "0" 可以用 _Int 读出。
 */
public class ConstantTools {

	private static final String NAME = "tangshanquan_config";

	private static SharedPreferences sp(Context context) {
		return context.getApplicationContext().getSharedPreferences(NAME, Context.MODE_PRIVATE);
	}

	private static Object get(Context context, String key) {
		return sp(context).getAll().get(key);
	}

	public static boolean getAcaCheConfig(Context context, String key, boolean defValue) {
		Object value = get(context, key);
		// Strings are matched case-insensitively after trimming, so " TRUE " is true; a stored int
		// such as 1 falls back to defValue.
		if (value instanceof Boolean) {
			return (Boolean) value;
		}
		if (value != null) {
			String s = value.toString().trim();
			if ("true".equalsIgnoreCase(s)) {
				return true;
			}
			if ("false".equalsIgnoreCase(s)) {
				return false;
			}
		}
		return defValue;
	}

	public static void putAcaCheConfig(Context context, String key, boolean value) {
		sp(context).edit().putBoolean(key, value).apply();
	}

	public static int getAcaCheConfig_Int(Context context, String key, int defValue) {
		Object value = get(context, key);
		if (value instanceof Number) {
			// Any stored number is truncated to int, so a float 2.7 reads as 2; a string " 42 "
			// parses to 42, and "abc" gives defValue.
			return ((Number) value).intValue();
		}
		if (value != null) {
			try {
				return Integer.parseInt(value.toString().trim());
			} catch (NumberFormatException e) {
				return defValue;
			}
		}
		return defValue;
	}

	public static void putAcaCheConfig_Int(Context context, String key, int value) {
		sp(context).edit().putInt(key, value).apply();
	}

	public static String getAcaCheConfig_String(Context context, String key, String defValue) {
		Object value = get(context, key);
		// Any stored type is returned through toString, so a boolean true reads as "true".
		return value == null ? defValue : value.toString();
	}

	public static void putAcaCheConfig_String(Context context, String key, String value) {
		sp(context).edit().putString(key, value).apply();
	}

	/** 极光推送的 registration id（JPushReceiver 保存在 "regId"） */
	public static String getAcacheRegId(Context context) {
		return getAcaCheConfig_String(context, "regId", "");
	}
}
