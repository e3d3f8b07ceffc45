// 友盟社会化组件的替身（stand-in for Umeng social com.umeng.socialize.exception.SocializeException），不是真正的 SDK。
package com.umeng.socialize.exception;

public class SocializeException extends RuntimeException {
	private final int errorCode;

	public SocializeException(int errorCode, String msg) {
		super(msg);
		this.errorCode = errorCode;
	}

	public int getErrorCode() {
		return errorCode;
	}
}
