// xUtils 2 网络部分的替身（stand-in for com.lidroid.xutils.http.ResponseInfo），不是真正的 SDK，按应用的调用方写成。
package com.lidroid.xutils.http;

/**
 * 请求结果：普通请求为响应正文（String），下载为目标文件（File）。
 */
public class ResponseInfo<T> {

	public T result;

	public ResponseInfo(T result) {
		this.result = result;
	}
}
