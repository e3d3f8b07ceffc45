// xUtils 2 网络部分的替身（stand-in for com.lidroid.xutils.http.client.HttpRequest），不是真正的 SDK，按应用的调用方写成。
package com.lidroid.xutils.http.client;

/**
 * 只保留应用用到的请求方法枚举。
 */
public class HttpRequest {

	public enum HttpMethod {
		GET, POST, PUT, DELETE
	}
}
