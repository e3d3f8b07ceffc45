// xUtils 2 网络部分的替身（stand-in for com.lidroid.xutils.HttpUtils），不是真正的 SDK，按应用的调用方写成。
// 请求在后台线程池里用 HttpURLConnection 真正发送，回调在主线程；没有 HTTP 缓存。
// 设置：系统属性 api.server（如 http://127.0.0.1:8080）有值时，请求和下载一律发往该服务器，只保留原 URL 的路径和查询串。
package com.lidroid.xutils;

import com.lidroid.xutils.http.HttpHandler;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest.HttpMethod;

import java.io.File;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.ThreadFactory;
import java.util.concurrent.atomic.AtomicInteger;

public class HttpUtils {

	private static final AtomicInteger THREADS = new AtomicInteger();
	private static final ExecutorService EXECUTOR = Executors.newCachedThreadPool(new ThreadFactory() {
		@Override
		public Thread newThread(Runnable r) {
			Thread t = new Thread(r, "xutils-http-" + THREADS.incrementAndGet());
			t.setDaemon(true);
			return t;
		}
	});

	private int timeout = 15 * 1000; // 连接/读取超时（毫秒）

	public HttpUtils configTimeout(int timeout) {
		this.timeout = timeout;
		return this;
	}

	/** 没有 HTTP 缓存，仅为兼容调用 */
	public HttpUtils configCurrentHttpCacheExpiry(long expiry) {
		// The expiry is ignored. In xUtils 2 this sets how long cached responses to GET requests
		// stay valid.
		return this;
	}

	/** 没有 HTTP 缓存，仅为兼容调用 */
	public HttpUtils configDefaultHttpCacheExpiry(long expiry) {
		// This is also ignored, whereas xUtils 2 sets its default cache expiry here.
		return this;
	}

	public <T> HttpHandler<T> send(HttpMethod method, String url, RequestParams params, RequestCallBack<T> callBack) {
		return start(new HttpHandler<T>(method, url, params, null, false, false, callBack, timeout));
	}

	public HttpHandler<File> download(String url, String target, boolean autoResume, boolean autoRename,
			RequestCallBack<File> callBack) {
		return start(new HttpHandler<File>(HttpMethod.GET, url, null, target, autoResume, autoRename, callBack, timeout));
	}

	private static <T> HttpHandler<T> start(HttpHandler<T> handler) {
		EXECUTOR.execute(handler);
		return handler;
	}
}
