/*
 * Parses an int leniently, never throwing.
 */
package com.cysanex.utils;

/**
 * 数字解析
 */
public class NumericalUtils {

	/** 解析失败（null、空串、非数字）时返回 0 */
	public static int parseInt(String text) {
		if (text == null) {
			return 0;
		}
		try {
			// Whitespace is trimmed, so " 42 " gives 42; an out-of-range value such as
			// "99999999999" also throws and yields 0.
			return Integer.parseInt(text.trim());
		} catch (NumberFormatException e) {
			return 0;
		}
	}
}
