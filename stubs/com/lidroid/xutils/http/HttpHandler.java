// xUtils 2 网络部分的替身（stand-in for com.lidroid.xutils.http.HttpHandler），不是真正的 SDK，按应用的调用方写成。
// 用 HttpURLConnection 真正发送请求/下载文件；在后台线程执行，回调都投递到主线程（main looper）。
// 设置：系统属性 api.server（如 http://127.0.0.1:8080）有值时，请求一律发往该服务器，只保留原 URL 的路径和查询串。
package com.lidroid.xutils.http;

import android.os.Handler;
import android.os.Looper;

import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest.HttpMethod;

import org.apache.http.NameValuePair;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLConnection;
import java.net.URLDecoder;
import java.net.URLEncoder;
import java.nio.charset.Charset;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.UUID;

/**
 * 一次请求（或下载）的句柄，可取消。
 */
public class HttpHandler<T> implements Runnable {

	private final HttpMethod method;
	private final String url;
	private final RequestParams params;
	private final String target; // 下载目标文件，null 表示普通请求
	private final boolean autoResume;
	private final boolean autoRename;
	private final RequestCallBack<T> callBack;
	private final int timeout;
	private final Handler mainHandler = new Handler(Looper.getMainLooper());

	private volatile boolean cancelled;
	private volatile HttpURLConnection connection;

	public HttpHandler(HttpMethod method, String url, RequestParams params, String target,
			boolean autoResume, boolean autoRename, RequestCallBack<T> callBack, int timeout) {
		this.method = method;
		this.url = url;
		this.params = params;
		this.target = target;
		this.autoResume = autoResume;
		this.autoRename = autoRename;
		this.callBack = callBack;
		this.timeout = timeout;
	}

	/** 取消请求：之后只回调 onCancelled */
	public void cancel() {
		if (cancelled) {
			return;
		}
		cancelled = true;
		HttpURLConnection c = connection;
		if (c != null) {
			c.disconnect();
		}
		if (callBack != null) {
			mainHandler.post(new Runnable() {
				@Override
				public void run() {
					callBack.onCancelled();
				}
			});
		}
	}

	/** 在主线程回调（已取消则不再回调） */
	private void post(final Runnable r) {
		if (callBack == null) {
			return;
		}
		mainHandler.post(new Runnable() {
			@Override
			public void run() {
				if (!cancelled) {
					r.run();
				}
			}
		});
	}

	@Override
	@SuppressWarnings("unchecked")
	public void run() {
		if (cancelled) {
			return;
		}
		post(new Runnable() {
			@Override
			public void run() {
				callBack.onStart();
			}
		});
		try {
			final Object result = target == null ? request() : download();
			if (result == null) { // 下载中途取消
				return;
			}
			post(new Runnable() {
				@Override
				public void run() {
					// The ResponseInfo built here holds only the result, while xUtils 2 also fills
					// in the status code, headers and other response details.
					callBack.onSuccess(new ResponseInfo<T>((T) result));
				}
			});
		} catch (HttpException e) {
			fail(e);
		} catch (IOException | RuntimeException e) {
			fail(new HttpException(0, e.toString(), e));
		} finally {
			HttpURLConnection c = connection;
			if (c != null) {
				c.disconnect();
			}
		}
	}

	private void fail(final HttpException e) {
		post(new Runnable() {
			@Override
			public void run() {
				callBack.onFailure(e, e.getMessage());
			}
		});
	}

	// 普通请求：返回响应正文
	private String request() throws IOException, HttpException {
		HttpURLConnection c = open(method);
		if (params != null && (method == HttpMethod.POST || method == HttpMethod.PUT)) {
			c.setDoOutput(true);
			if (params.getFileParams().isEmpty()) {
				writeForm(c);
			} else {
				writeMultipart(c);
			}
		}
		int code = c.getResponseCode();
		check(c, code);
		String type = c.getContentType();
		return new String(readAll(c.getInputStream()), charsetOf(type));
	}

	// 下载：写入目标文件，返回文件；中途取消返回 null
	private File download() throws IOException, HttpException {
		File file = new File(target);
		File dir = file.getAbsoluteFile().getParentFile();
		if (dir != null) {
			dir.mkdirs();
		}
		long existing = autoResume && file.exists() ? file.length() : 0;
		HttpURLConnection c = open(HttpMethod.GET);
		if (existing > 0) {
			c.setRequestProperty("Range", "bytes=" + existing + "-");
		}
		int code = c.getResponseCode();
		// Here a 416 on a resumed download counts as success and reports full progress. xUtils 2
		// instead fails such a request through onFailure, with an HttpException carrying 416.
		if (code == 416 && existing > 0) { // 已经下载完整
			progress(existing, existing);
			return file;
		}
		check(c, code);
		boolean append = existing > 0 && code == 206;
		long current = append ? existing : 0;
		long length = c.getContentLengthLong();
		long total = length < 0 ? -1 : current + length;
		InputStream in = c.getInputStream();
		OutputStream out = new FileOutputStream(file, append);
		try {
			byte[] buf = new byte[8192];
			long last = System.currentTimeMillis();
			int n;
			while ((n = in.read(buf)) != -1) {
				if (cancelled) {
					return null;
				}
				out.write(buf, 0, n);
				current += n;
				long now = System.currentTimeMillis();
				if (now - last >= 200) {
					last = now;
					progress(total, current);
				}
			}
		} finally {
			out.close();
			in.close();
		}
		progress(total < 0 ? current : total, current);
		if (autoRename) {
			String name = fileNameOf(c.getHeaderField("Content-Disposition"));
			if (name != null && !name.equals(file.getName())) {
				File renamed = new File(dir, name);
				if (!renamed.exists() && file.renameTo(renamed)) {
					file = renamed;
				}
			}
		}
		return file;
	}

	private void progress(final long total, final long current) {
		post(new Runnable() {
			@Override
			public void run() {
				// isUploading is always false here, and writing a request body reports no
				// progress. xUtils 2 also calls onLoading during uploads, with isUploading set to
				// true.
				callBack.onLoading(total, current, false);
			}
		});
	}

	private HttpURLConnection open(HttpMethod m) throws IOException {
		HttpURLConnection c = (HttpURLConnection) new URL(targetUrl()).openConnection();
		connection = c;
		c.setConnectTimeout(timeout);
		c.setReadTimeout(timeout);
		c.setUseCaches(false);
		c.setRequestMethod(m.name());
		return c;
	}

	private static void check(HttpURLConnection c, int code) throws IOException, HttpException {
		if (code >= 300) {
			String reason = c.getResponseMessage();
			InputStream err = c.getErrorStream();
			if (err != null) {
				readAll(err);
			}
			throw new HttpException(code, reason == null ? "HTTP " + code : reason);
		}
	}

	// 实际请求地址：api.server 有值时换成该服务器，保留路径和查询串；再追加查询参数
	private String targetUrl() throws IOException {
		String u = url;
		String server = System.getProperty("api.server");
		if (server != null && server.length() > 0) {
			URL parsed = new URL(url);
			String path = parsed.getPath();
			if (path == null || path.length() == 0) {
				path = "/";
			}
			while (server.endsWith("/")) {
				server = server.substring(0, server.length() - 1);
			}
			u = server + path + (parsed.getQuery() == null ? "" : "?" + parsed.getQuery());
		}
		if (params != null && !params.getQueryStringParams().isEmpty()) {
			u += (u.indexOf('?') < 0 ? "?" : "&") + encode(params.getQueryStringParams());
		}
		return u;
	}

	// application/x-www-form-urlencoded，UTF-8；值为 null 时只写参数名
	private static String encode(List<NameValuePair> pairs) throws IOException {
		StringBuilder sb = new StringBuilder();
		for (NameValuePair p : pairs) {
			if (sb.length() > 0) {
				sb.append('&');
			}
			sb.append(URLEncoder.encode(p.getName(), "UTF-8"));
			if (p.getValue() != null) {
				sb.append('=').append(URLEncoder.encode(p.getValue(), "UTF-8"));
			}
		}
		return sb.toString();
	}

	private void writeForm(HttpURLConnection c) throws IOException {
		byte[] body = encode(params.getBodyStringParams()).getBytes(StandardCharsets.UTF_8);
		c.setRequestProperty("Content-Type", "application/x-www-form-urlencoded; charset=UTF-8");
		c.setFixedLengthStreamingMode(body.length);
		OutputStream out = c.getOutputStream();
		try {
			out.write(body);
		} finally {
			out.close();
		}
	}

	// multipart/form-data：先写字符串参数，再写文件参数
	private void writeMultipart(HttpURLConnection c) throws IOException {
		String boundary = "----xUtilsBoundary" + UUID.randomUUID().toString().replace("-", "");
		List<Object> chunks = new ArrayList<Object>(); // byte[] 或 File
		for (NameValuePair p : params.getBodyStringParams()) {
			String head = "--" + boundary + "\r\nContent-Disposition: form-data; name=\"" + p.getName()
					+ "\"\r\nContent-Type: text/plain; charset=UTF-8\r\n\r\n" + p.getValue() + "\r\n";
			chunks.add(head.getBytes(StandardCharsets.UTF_8));
		}
		for (Map.Entry<String, File> e : params.getFileParams().entrySet()) {
			File f = e.getValue();
			String type = URLConnection.guessContentTypeFromName(f.getName());
			String head = "--" + boundary + "\r\nContent-Disposition: form-data; name=\"" + e.getKey()
					+ "\"; filename=\"" + f.getName() + "\"\r\nContent-Type: "
					+ (type == null ? "application/octet-stream" : type) + "\r\n\r\n";
			chunks.add(head.getBytes(StandardCharsets.UTF_8));
			chunks.add(f);
			chunks.add("\r\n".getBytes(StandardCharsets.UTF_8));
		}
		chunks.add(("--" + boundary + "--\r\n").getBytes(StandardCharsets.UTF_8));
		long length = 0;
		for (Object o : chunks) {
			length += o instanceof File ? ((File) o).length() : ((byte[]) o).length;
		}
		c.setRequestProperty("Content-Type", "multipart/form-data; boundary=" + boundary);
		c.setFixedLengthStreamingMode(length);
		OutputStream out = c.getOutputStream();
		try {
			byte[] buf = new byte[8192];
			for (Object o : chunks) {
				if (o instanceof File) {
					InputStream in = new FileInputStream((File) o);
					try {
						int n;
						while ((n = in.read(buf)) != -1) {
							out.write(buf, 0, n);
						}
					} finally {
						in.close();
					}
				} else {
					out.write((byte[]) o);
				}
			}
		} finally {
			out.close();
		}
	}

	private static byte[] readAll(InputStream in) throws IOException {
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		try {
			byte[] buf = new byte[8192];
			int n;
			while ((n = in.read(buf)) != -1) {
				out.write(buf, 0, n);
			}
		} finally {
			in.close();
		}
		return out.toByteArray();
	}

	private static Charset charsetOf(String contentType) {
		if (contentType != null) {
			for (String part : contentType.split(";")) {
				part = part.trim();
				if (part.toLowerCase().startsWith("charset=")) {
					try {
						return Charset.forName(part.substring(8).replace("\"", "").trim());
					} catch (RuntimeException ignored) {
						break;
					}
				}
			}
		}
		return StandardCharsets.UTF_8;
	}

	// Content-Disposition: attachment; filename="x.apk"
	private static String fileNameOf(String disposition) {
		if (disposition == null) {
			return null;
		}
		for (String part : disposition.split(";")) {
			part = part.trim();
			if (part.toLowerCase().startsWith("filename=")) {
				String name = part.substring(9).replace("\"", "").trim();
				try {
					name = URLDecoder.decode(name, "UTF-8");
				} catch (Exception ignored) {
				}
				name = new File(name).getName();
				return name.length() == 0 ? null : name;
			}
		}
		return null;
	}
}
