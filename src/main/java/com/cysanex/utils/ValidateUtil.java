/*
 * Validates phone numbers and passwords with precompiled regular expressions; null input always
 * fails.
 */
package com.cysanex.utils;

import java.util.regex.Pattern;

/**
 * 输入校验
 */
public class ValidateUtil {

	/** 大陆手机号：1 开头的 11 位数字 */
	private static final Pattern PHONE = Pattern.compile("^1\\d{10}$");
	/** 密码只能由字母和数字组成（长度由调用方另行校验） */
	private static final Pattern PWD = Pattern.compile("^[A-Za-z0-9]+$");

	public static boolean isPhone(String mobile) {
		// The number is trimmed first, so leading or trailing spaces around 1 plus ten digits
		// still pass. Passwords are not trimmed, so a space fails.
		return mobile != null && PHONE.matcher(mobile.trim()).matches();
	}

	public static boolean isPwdFormat(String pwd) {
		return pwd != null && PWD.matcher(pwd).matches();
	}
}
