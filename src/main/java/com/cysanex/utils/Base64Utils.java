/*
 * Encodes without line breaks. Before decoding, '-' is mapped to '+' and '_' to '/', so "ab-_" is
 * read as "ab+/".
 */
package com.cysanex.utils;

import android.util.Base64;

/**
 * Base64 编解码（编码不换行，便于作为表单参数发送）
 */
public class Base64Utils {

	public static String encode(byte[] data) {
		return Base64.encodeToString(data, Base64.NO_WRAP);
	}

	/** 同时接受 URL 安全字符（- 和 _），便于解码链接中的数据 */
	public static byte[] decode(String data) {
		return Base64.decode(data.replace('-', '+').replace('_', '/'), Base64.DEFAULT);
	}
}
