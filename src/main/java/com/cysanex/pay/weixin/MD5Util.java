/*
 * Hashes a string with MD5 and returns the 16-byte digest as 32 lowercase hex characters; a null
 * input returns null.
 */
package com.cysanex.pay.weixin;

import java.nio.charset.Charset;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

/**
 * MD5 摘要，返回小写十六进制字符串
 */
public class MD5Util {

	private static final char[] HEX = "0123456789abcdef".toCharArray();

	public static String MD5Encode(String origin, String charsetName) {
		if (origin == null) {
			return null;
		}
		try {
			MessageDigest md = MessageDigest.getInstance("MD5");
			// A null or empty charset name uses the platform default encoding.
			byte[] bytes = (charsetName == null || "".equals(charsetName))
					? origin.getBytes() : origin.getBytes(Charset.forName(charsetName));
			byte[] digest = md.digest(bytes);
			StringBuilder sb = new StringBuilder(digest.length * 2);
			for (byte b : digest) {
				// The mask removes sign extension: byte -91 (0xA5) shifts to -6 and masks to 10,
				// so it prints 'a' and then '5'.
				sb.append(HEX[(b >> 4) & 0x0f]).append(HEX[b & 0x0f]);
			}
			return sb.toString();
		} catch (NoSuchAlgorithmException e) {
			throw new IllegalStateException(e);
		}
	}
}
