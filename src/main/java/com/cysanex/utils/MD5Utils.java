/*
 * Delegates hashing to the WeChat pay MD5 helper, using the text's UTF-8 bytes.
 */
package com.cysanex.utils;

import com.cysanex.pay.weixin.MD5Util;

/**
 * MD5 摘要（小写十六进制），用于生成缓存文件名
 */
public class MD5Utils {

	public static String encode(String text) {
		return MD5Util.MD5Encode(text, "UTF-8");
	}
}
