// API 替身服务器（stand-in for the app's backend, which can't be had）：一个回答。
// JSON 回答是 {"ret","msg","data"} 信封；data 里以 "/files/" 或 "/pages/" 开头的字符串在写出时补成本服务器的绝对地址。
package com.cysanex.apiserver;

import java.nio.charset.StandardCharsets;
import java.util.LinkedHashMap;
import java.util.Map;

public final class Reply {

	final int status;
	final String contentType;
	final byte[] body;        // 非 JSON 回答的正文
	final boolean envelope;   // 是否为 {ret, msg, data} 信封
	final int ret;
	final String msg;
	final Object data;
	final Map<String, String> headers = new LinkedHashMap<String, String>();

	private Reply(int status, String contentType, byte[] body, boolean envelope, int ret, String msg, Object data) {
		this.status = status;
		this.contentType = contentType;
		this.body = body;
		this.envelope = envelope;
		this.ret = ret;
		this.msg = msg;
		this.data = data;
	}

	/** 成功：ret 200 */
	public static Reply ok(Object data) {
		return ok(data, "成功");
	}

	public static Reply ok(Object data, String msg) {
		return new Reply(200, null, null, true, ApiServer.RET_OK, msg, data);
	}

	/** 失败：ret 为业务错误码，data 为 null */
	public static Reply fail(int ret, String msg) {
		return new Reply(200, null, null, true, ret, msg, null);
	}

	/** 网页（UTF-8） */
	public static Reply html(String html) {
		return bytes(200, "text/html; charset=utf-8", html.getBytes(StandardCharsets.UTF_8));
	}

	/** 任意正文 */
	public static Reply bytes(int status, String contentType, byte[] body) {
		return new Reply(status, contentType, body, false, 0, null, null);
	}

	/** 加一个响应头 */
	public Reply header(String name, String value) {
		headers.put(name, value);
		return this;
	}

	/** HTTP 404，正文仍是信封 */
	public static Reply notFound(String msg) {
		return new Reply(404, null, null, true, 404, msg, null);
	}
}
