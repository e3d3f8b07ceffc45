// xUtils 2 网络部分的替身（stand-in for com.lidroid.xutils.exception.HttpException），不是真正的 SDK，按应用的调用方写成。
package com.lidroid.xutils.exception;

/**
 * 请求失败：exceptionCode 为 HTTP 状态码，网络异常时为 0。
 */
public class HttpException extends Exception {

	private static final long serialVersionUID = 1L;

	private final int exceptionCode;

	public HttpException(String msg) {
		this(0, msg, null);
	}

	public HttpException(int exceptionCode, String msg) {
		this(exceptionCode, msg, null);
	}

	public HttpException(int exceptionCode, String msg, Throwable cause) {
		// Exception is the direct superclass here; in xUtils 2, HttpException derives from
		// BaseException instead.
		super(msg, cause);
		this.exceptionCode = exceptionCode;
	}

	public int getExceptionCode() {
		return exceptionCode;
	}
}
