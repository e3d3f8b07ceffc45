// API 替身服务器（stand-in for the app's backend, which can't be had）：业务错误，回答为 {"ret":ret,"msg":msg,"data":null}。
package com.cysanex.apiserver;

public class ApiException extends RuntimeException {

	private static final long serialVersionUID = 1L;

	public final int ret;

	public ApiException(int ret, String msg) {
		super(msg);
		this.ret = ret;
	}
}
