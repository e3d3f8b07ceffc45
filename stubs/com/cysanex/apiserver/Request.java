// API 替身服务器（stand-in for the app's backend, which can't be had）：一个已解析的请求。
// 正文按 application/x-www-form-urlencoded 或 multipart/form-data 解析；查询串参数也可读。
package com.cysanex.apiserver;

import com.sun.net.httpserver.HttpExchange;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class Request {

	/** multipart 里的一个文件 */
	public static class Part {
		public final String name;
		public final String filename;
		public final String contentType;
		public final byte[] data;

		Part(String name, String filename, String contentType, byte[] data) {
			this.name = name;
			this.filename = filename;
			this.contentType = contentType;
			this.data = data;
		}
	}

	public final ApiServer server;
	private final HttpExchange exchange;
	// 正文里的字符串字段，按出现顺序；值为 null 表示只有参数名（客户端的 null 值）
	private final List<String[]> bodyFields = new ArrayList<String[]>();
	private final Map<String, String> params = new LinkedHashMap<String, String>();
	private final Map<String, Part> files = new LinkedHashMap<String, Part>();

	Request(ApiServer server, HttpExchange exchange) throws IOException {
		this.server = server;
		this.exchange = exchange;
		String query = exchange.getRequestURI().getRawQuery();
		if (query != null) {
			for (String[] f : parseForm(query)) {
				params.put(f[0], f[1] == null ? "" : f[1]);
			}
		}
		byte[] body = readAll(exchange.getRequestBody());
		String type = exchange.getRequestHeaders().getFirst("Content-Type");
		String boundary = type == null ? null : attribute(type, "boundary");
		if (type != null && type.toLowerCase().startsWith("multipart/") && boundary != null) {
			parseMultipart(body, boundary);
		} else if (body.length > 0) {
			bodyFields.addAll(parseForm(new String(body, StandardCharsets.UTF_8)));
		}
		for (String[] f : bodyFields) {
			params.put(f[0], f[1] == null ? "" : f[1]);
		}
	}

	public String method() {
		return exchange.getRequestMethod();
	}

	public String path() {
		return exchange.getRequestURI().getPath();
	}

	public String header(String name) {
		return exchange.getRequestHeaders().getFirst(name);
	}

	/** 本服务器的地址（按请求的 Host 头），如 http://127.0.0.1:8080 */
	public String baseUrl() {
		String host = header("Host");
		return "http://" + (host == null || host.isEmpty() ? "127.0.0.1:" + server.getPort() : host);
	}

	/** 参数值（正文或查询串）；没有该参数时为 null，只有参数名时为 "" */
	public String param(String name) {
		return params.get(name);
	}

	/** 参数值；没有、为空或为 "null" 时返回 def */
	public String param(String name, String def) {
		String v = params.get(name);
		return v == null || v.trim().isEmpty() || v.equals("null") ? def : v.trim();
	}

	public int intParam(String name, int def) {
		try {
			return Integer.parseInt(param(name, "" + def));
		} catch (NumberFormatException e) {
			return def;
		}
	}

	/** 必填参数，缺少时回答 400 和 msg */
	public String need(String name, String msg) {
		String v = param(name, null);
		if (v == null) {
			throw new ApiException(ApiServer.RET_FAIL, msg);
		}
		return v;
	}

	public Part file(String name) {
		return files.get(name);
	}

	/** 全部文件，按上传顺序 */
	public Map<String, Part> files() {
		return Collections.unmodifiableMap(files);
	}

	/** 正文字符串字段（签名用），每项 {name, value}，value 可为 null */
	public List<String[]> bodyFields() {
		return Collections.unmodifiableList(bodyFields);
	}

	/** 当前有效令牌的用户；没有令牌、令牌未知或已过期时为 null */
	public Accounts.User user() {
		return server.accounts().userOfToken(param("token", null));
	}

	/**
	 * 需要登录的接口：令牌未知或已过期回答 11000（客户端会去 CreateToken 再重发）；
	 * 没有令牌时，若 uid/user_id 是已知用户也回答 11000，否则回答 10001 请先登录。
	 */
	public Accounts.User requireUser() {
		String token = param("token", null);
		Accounts accounts = server.accounts();
		if (token != null) {
			Accounts.User u = accounts.userOfToken(token);
			if (u == null) {
				throw new ApiException(ApiServer.RET_TOKEN, "登录已过期");
			}
			return u;
		}
		String uid = param("uid", param("user_id", null));
		if (uid != null && accounts.find(uid) != null) {
			throw new ApiException(ApiServer.RET_TOKEN, "登录已过期");
		}
		throw new ApiException(ApiServer.RET_NEED_LOGIN, "请先登录");
	}

	/** 需要登录，且参数 uidParam（若有）必须是本人 */
	public Accounts.User requireSelf(String uidParam) {
		Accounts.User u = requireUser();
		String uid = param(uidParam, null);
		if (uid != null && !uid.equals(u.id)) {
			throw new ApiException(ApiServer.RET_FORBIDDEN, "无权操作");
		}
		return u;
	}

	// ---- 解析 ----

	private static List<String[]> parseForm(String s) {
		List<String[]> list = new ArrayList<String[]>();
		for (String piece : s.split("&")) {
			if (piece.isEmpty()) {
				continue;
			}
			int eq = piece.indexOf('=');
			if (eq < 0) {
				list.add(new String[] { decode(piece), null });
			} else {
				list.add(new String[] { decode(piece.substring(0, eq)), decode(piece.substring(eq + 1)) });
			}
		}
		return list;
	}

	private static String decode(String s) {
		try {
			return URLDecoder.decode(s, "UTF-8");
		} catch (Exception e) {
			return s;
		}
	}

	// Content-Type / Content-Disposition 里的属性，如 boundary、name、filename
	private static String attribute(String header, String key) {
		for (String part : header.split(";")) {
			part = part.trim();
			int eq = part.indexOf('=');
			if (eq > 0 && part.substring(0, eq).trim().equalsIgnoreCase(key)) {
				String v = part.substring(eq + 1).trim();
				if (v.length() >= 2 && v.startsWith("\"") && v.endsWith("\"")) {
					v = v.substring(1, v.length() - 1);
				}
				return v;
			}
		}
		return null;
	}

	private void parseMultipart(byte[] body, String boundary) {
		byte[] delimiter = ("--" + boundary).getBytes(StandardCharsets.ISO_8859_1);
		byte[] next = ("\r\n--" + boundary).getBytes(StandardCharsets.ISO_8859_1);
		byte[] headEnd = "\r\n\r\n".getBytes(StandardCharsets.ISO_8859_1);
		int pos = indexOf(body, delimiter, 0);
		while (pos >= 0) {
			pos += delimiter.length;
			if (pos + 1 < body.length && body[pos] == '-' && body[pos + 1] == '-') {
				break; // 结束分隔符
			}
			pos += 2; // CRLF
			int he = indexOf(body, headEnd, pos);
			if (he < 0) {
				break;
			}
			String headers = new String(body, pos, he - pos, StandardCharsets.UTF_8);
			int start = he + headEnd.length;
			int end = indexOf(body, next, start);
			if (end < 0) {
				break;
			}
			String disposition = null;
			String type = null;
			for (String line : headers.split("\r\n")) {
				int c = line.indexOf(':');
				if (c < 0) {
					continue;
				}
				String key = line.substring(0, c).trim();
				if (key.equalsIgnoreCase("Content-Disposition")) {
					disposition = line.substring(c + 1).trim();
				} else if (key.equalsIgnoreCase("Content-Type")) {
					type = line.substring(c + 1).trim();
				}
			}
			String name = disposition == null ? null : attribute(disposition, "name");
			if (name != null) {
				String filename = attribute(disposition, "filename");
				byte[] data = new byte[end - start];
				System.arraycopy(body, start, data, 0, data.length);
				if (filename != null) {
					files.put(name, new Part(name, filename, type, data));
				} else {
					bodyFields.add(new String[] { name, new String(data, StandardCharsets.UTF_8) });
				}
			}
			pos = end + 2; // 指向下一个 "--boundary"
		}
	}

	private static int indexOf(byte[] data, byte[] pattern, int from) {
		outer: for (int i = Math.max(from, 0); i <= data.length - pattern.length; i++) {
			for (int j = 0; j < pattern.length; j++) {
				if (data[i + j] != pattern[j]) {
					continue outer;
				}
			}
			return i;
		}
		return -1;
	}

	private static byte[] readAll(InputStream in) throws IOException {
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		byte[] buf = new byte[8192];
		int n;
		while ((n = in.read(buf)) != -1) {
			out.write(buf, 0, n);
		}
		return out.toByteArray();
	}
}
