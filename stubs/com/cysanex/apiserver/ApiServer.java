// API 替身服务器（stand-in for the app's backend, which can't be had），不是真正的后台。
// 用 JDK 自带的 com.sun.net.httpserver 写成的普通 Java 程序：按路径（不分大小写）分派给各业务的处理器，
// 回答 {ret, msg, data} JSON 信封（fastjson），按 BaseModel.setSign 的算法验签，数据全部在内存里；
// 运营方维护的内容（广告、热点、分类、文章、商家、投票活动、系统通知、版本、客服电话）来自同目录的 seed.json。
// 上传的文件存到临时目录，在 /files/<name> 提供；文章页在 /pages/article/<id>.html 提供。
// 启动：java com.cysanex.apiserver.ApiServer [端口，默认 8080]；测试里 ApiServer.start(0)。
package com.cysanex.apiserver;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.alibaba.fastjson.parser.Feature;
import com.alibaba.fastjson.serializer.SerializerFeature;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.awt.Color;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLConnection;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.security.MessageDigest;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.atomic.AtomicInteger;

import javax.imageio.ImageIO;

public class ApiServer {

	public static final int RET_OK = 200;
	public static final int RET_FAIL = 400;
	public static final int RET_FORBIDDEN = 403;
	public static final int RET_SERVER_ERROR = 500;
	public static final int RET_NEED_LOGIN = 10001;
	public static final int RET_BAD_SIGN = 10002;
	public static final int RET_TOKEN = 11000;

	/** 不签名的接口（ReportNoticeModel），小写 */
	static final Set<String> UNSIGNED = new HashSet<String>(Arrays.asList("/"));

	private static class Route {
		final Handler handler;
		final boolean api;

		Route(Handler handler, boolean api) {
			this.handler = handler;
			this.api = api;
		}
	}

	private final Map<String, Route> routes = new ConcurrentHashMap<String, Route>();
	private final Map<String, Handler> prefixes = new ConcurrentHashMap<String, Handler>();
	private final Accounts accounts = new Accounts();
	private final JSONObject seed;
	private final Path filesDir;
	private final AtomicInteger fileCounter = new AtomicInteger();
	private HttpServer http;
	private ExecutorService executor;

	private ApiServer() throws IOException {
		seed = loadSeed();
		filesDir = Files.createTempDirectory("apiserver-files");
		makeImages(seed.getJSONObject("images"));
		prefix("/files/", this::serveFile);
		prefix("/pages/article/", this::serveArticle);
		// 各业务的接口
		new AccountHandlers(this);
		new ContentHandlers(this);
		new ActionHandlers(this);
		new ServiceHandlers(this);
		new ProfileHandlers(this);
		new AdHandlers(this);
	}

	/** 在 port 上启动（0 = 任一空闲端口），只监听 127.0.0.1 */
	public static ApiServer start(int port) throws IOException {
		ApiServer s = new ApiServer();
		// Binds only the loopback address, so only processes on the same machine can connect,
		// unlike a backend that phones reach over the network. Port 0 lets the OS pick a free
		// port, and getPort reports the port it chose.
		s.http = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
		AtomicInteger n = new AtomicInteger();
		s.executor = Executors.newCachedThreadPool(r -> {
			Thread t = new Thread(r, "apiserver-" + n.incrementAndGet());
			t.setDaemon(true);
			return t;
		});
		s.http.setExecutor(s.executor);
		s.http.createContext("/", s::dispatch);
		s.http.start();
		s.log("API 替身服务器已启动：http://127.0.0.1:" + s.getPort());
		return s;
	}

	public int getPort() {
		return http.getAddress().getPort();
	}

	public void stop() {
		http.stop(0);
		executor.shutdownNow();
		File[] list = filesDir.toFile().listFiles();
		if (list != null) {
			for (File f : list) {
				f.delete();
			}
		}
		filesDir.toFile().delete();
		log("API 替身服务器已停止");
	}

	/** 注册接口：路径不分大小写；验签（UNSIGNED 里的除外），回答为 JSON 信封 */
	public void route(String path, Handler handler) {
		routes.put(path.toLowerCase(Locale.ROOT), new Route(handler, true));
	}

	/** 注册以 prefix 开头的非接口路径（网页、文件），不验签 */
	public void prefix(String prefix, Handler handler) {
		prefixes.put(prefix.toLowerCase(Locale.ROOT), handler);
	}

	public Accounts accounts() {
		return accounts;
	}

	/** seed.json 的内容（只读，需要改动的请复制） */
	public JSONObject seed() {
		return seed;
	}

	/** 上传文件的存放目录 */
	public Path filesDir() {
		return filesDir;
	}

	/** 保存上传的文件，返回其路径 /files/<name>（写出回答时补成绝对地址） */
	public String saveFile(String originalName, byte[] data) throws IOException {
		String ext = "";
		int dot = originalName == null ? -1 : originalName.lastIndexOf('.');
		if (dot >= 0) {
			ext = originalName.substring(dot).toLowerCase(Locale.ROOT);
			if (!ext.matches("\\.[a-z0-9]{1,5}")) {
				ext = "";
			}
		}
		String name = "u" + System.currentTimeMillis() + "_" + fileCounter.incrementAndGet() + ext;
		Files.write(filesDir.resolve(name), data);
		return "/files/" + name;
	}

	/** 写日志到标准输出（短信验证码也写在这里） */
	public void log(String msg) {
		System.out.println("[ApiServer] " + msg);
	}

	/** 当前时间（秒） */
	public static long now() {
		return System.currentTimeMillis() / 1000;
	}

	/** BaseModel.setSign 的签名：字段按 "name=value" 排序，逐个小写加 "&"，再加 "token=" + token + secret，小写后 MD5 */
	public static String sign(Collection<String[]> fields, String token, String secret) {
		List<String> array = new ArrayList<String>();
		for (String[] f : fields) {
			if (!f[0].equals("sign") && !f[0].equals("token")) {
				array.add(f[0] + "=" + f[1]); // null 值按 "null" 拼接，与客户端一致
			}
		}
		String[] sorted = array.toArray(new String[0]);
		Arrays.sort(sorted);
		StringBuilder sb = new StringBuilder();
		for (String s : sorted) {
			sb.append(s.toLowerCase(Locale.ROOT)).append('&');
		}
		sb.append("token=").append(token == null ? "" : token).append(secret == null ? "" : secret);
		try {
			byte[] md5 = MessageDigest.getInstance("MD5")
					.digest(sb.toString().toLowerCase(Locale.ENGLISH).getBytes(StandardCharsets.UTF_8));
			return Accounts.hex(md5);
		} catch (Exception e) {
			throw new IllegalStateException(e);
		}
	}

	// ---- 分派 ----

	private void dispatch(HttpExchange ex) throws IOException {
		String path = ex.getRequestURI().getPath();
		if (path == null || path.isEmpty()) {
			path = "/";
		}
		String lower = path.toLowerCase(Locale.ROOT);
		Reply reply;
		String base = "http://127.0.0.1:" + getPort();
		try {
			Request req = new Request(this, ex);
			base = req.baseUrl();
			Route route = routes.get(lower);
			Handler handler = route == null ? null : route.handler;
			if (handler == null) { // 最长的前缀
				String best = "";
				for (Map.Entry<String, Handler> e : prefixes.entrySet()) {
					if (lower.startsWith(e.getKey()) && e.getKey().length() > best.length()) {
						best = e.getKey();
						handler = e.getValue();
					}
				}
			}
			if (handler == null) {
				reply = Reply.notFound("接口不存在");
			} else if (route != null && !UNSIGNED.contains(lower) && !signOk(req)) {
				reply = Reply.fail(RET_BAD_SIGN, "签名错误");
			} else {
				reply = call(handler, req);
			}
		} catch (Exception e) {
			e.printStackTrace(System.out);
			reply = Reply.fail(RET_SERVER_ERROR, "服务器错误");
		}
		byte[] body;
		String type;
		if (reply.envelope) {
			Map<String, Object> env = new LinkedHashMap<String, Object>();
			env.put("ret", reply.ret);
			env.put("msg", reply.msg);
			env.put("data", absolute(reply.data, base));
			body = JSON.toJSONString(env, SerializerFeature.WriteMapNullValue,
					SerializerFeature.DisableCircularReferenceDetect).getBytes(StandardCharsets.UTF_8);
			type = "application/json; charset=utf-8";
			log(ex.getRequestMethod() + " " + path + " -> " + reply.ret + (reply.ret == RET_OK ? "" : " " + reply.msg));
		} else {
			body = reply.body;
			type = reply.contentType;
			log(ex.getRequestMethod() + " " + path + " -> HTTP " + reply.status);
		}
		ex.getResponseHeaders().set("Content-Type", type);
		for (Map.Entry<String, String> h : reply.headers.entrySet()) {
			ex.getResponseHeaders().set(h.getKey(), h.getValue());
		}
		ex.sendResponseHeaders(reply.status, body.length == 0 ? -1 : body.length);
		OutputStream out = ex.getResponseBody();
		out.write(body);
		out.close();
	}

	private Reply call(Handler handler, Request req) throws Exception {
		try {
			Reply r = handler.handle(req);
			return r == null ? Reply.ok(null) : r;
		} catch (ApiException e) {
			return Reply.fail(e.ret, e.getMessage());
		}
	}

	// 验签：没带 token 时按空 token、空 secret 计算；token 已知（含已过期）时用它的 secret；
	// token 未知时无从验证，按未登录处理（需要登录的接口回答 11000）
	private boolean signOk(Request req) {
		String token = req.param("token", null);
		String secret = "";
		if (token != null) {
			Accounts.Token t = accounts.token(token);
			if (t == null) {
				return true;
			}
			secret = t.secret;
		} else {
			token = "";
		}
		String sign = req.param("sign", null);
		return sign != null && sign.equalsIgnoreCase(sign(req.bodyFields(), token, secret));
	}

	// 把回答数据转成 JSON 树的副本，并把 "/files/"、"/pages/" 开头的字符串补成绝对地址
	static Object absolute(Object node, String base) {
		if (node == null) {
			return null;
		}
		if (node instanceof String) {
			String s = (String) node;
			return s.startsWith("/files/") || s.startsWith("/pages/") ? base + s : s;
		}
		if (node instanceof Number || node instanceof Boolean || node instanceof Character || node instanceof Enum) {
			return node;
		}
		if (node instanceof Map) {
			JSONObject o = new JSONObject(true);
			for (Map.Entry<?, ?> e : ((Map<?, ?>) node).entrySet()) {
				o.put(String.valueOf(e.getKey()), absolute(e.getValue(), base));
			}
			return o;
		}
		if (node instanceof Collection) {
			JSONArray a = new JSONArray();
			for (Object x : (Collection<?>) node) {
				a.add(absolute(x, base));
			}
			return a;
		}
		if (node.getClass().isArray()) {
			return absolute(JSON.toJSON(node), base);
		}
		Object tree = JSON.toJSON(node); // 普通对象（公有字段）转成 JSONObject
		return tree == node ? node : absolute(tree, base);
	}

	// ---- 文件和网页 ----

	private Reply serveFile(Request req) throws IOException {
		String name = req.path().substring("/files/".length());
		if (name.isEmpty() || name.contains("/") || name.contains("\\") || name.startsWith(".")) {
			return Reply.bytes(404, "text/plain; charset=utf-8", "not found".getBytes(StandardCharsets.UTF_8));
		}
		Path p = filesDir.resolve(name);
		if (!Files.isRegularFile(p)) {
			return Reply.bytes(404, "text/plain; charset=utf-8", "not found".getBytes(StandardCharsets.UTF_8));
		}
		String type = URLConnection.guessContentTypeFromName(name);
		type = type == null ? "application/octet-stream" : type;
		byte[] data = Files.readAllBytes(p);
		String range = req.header("Range"); // 只支持 "bytes=N-"（断点续传）
		if (range != null && range.matches("bytes=\\d+-")) {
			long from = Long.parseLong(range.substring(6, range.length() - 1));
			if (from >= data.length) {
				return Reply.bytes(416, "text/plain; charset=utf-8", new byte[0])
						.header("Content-Range", "bytes */" + data.length);
			}
			return Reply.bytes(206, type, Arrays.copyOfRange(data, (int) from, data.length))
					.header("Content-Range", "bytes " + from + "-" + (data.length - 1) + "/" + data.length);
		}
		return Reply.bytes(200, type, data);
	}

	private Reply serveArticle(Request req) {
		String id = req.path().substring("/pages/article/".length()).replace(".html", "");
		JSONArray articles = seed.getJSONArray("articles");
		for (int i = 0; articles != null && i < articles.size(); i++) {
			JSONObject a = articles.getJSONObject(i);
			if (id.equals(a.getString("id"))) {
				return Reply.html("<!DOCTYPE html><html><head><meta charset=\"utf-8\">"
						+ "<meta name=\"viewport\" content=\"width=device-width, initial-scale=1\"><title>"
						+ a.getString("title") + "</title></head><body><h3>" + a.getString("title") + "</h3>"
						+ a.getString("body") + "</body></html>");
			}
		}
		return Reply.bytes(404, "text/plain; charset=utf-8", "not found".getBytes(StandardCharsets.UTF_8));
	}

	// ---- 种子数据和图片 ----

	private static JSONObject loadSeed() throws IOException {
		InputStream in = ApiServer.class.getResourceAsStream("seed.json");
		if (in == null) {
			throw new IOException("seed.json 不在类路径上（com/cysanex/apiserver/seed.json）");
		}
		try {
			return JSON.parseObject(new String(in.readAllBytes(), StandardCharsets.UTF_8), Feature.OrderedField);
		} finally {
			in.close();
		}
	}

	// seed 的 images：{"name.png": "#RRGGBB" 或 "#RRGGBB 宽x高"}，生成纯色 PNG 放进 /files/
	private void makeImages(JSONObject images) throws IOException {
		if (images == null) {
			return;
		}
		for (String name : images.keySet()) {
			String[] spec = images.getString(name).trim().split("\\s+");
			int w = 200;
			int h = 200;
			if (spec.length > 1) {
				String[] wh = spec[1].split("x");
				w = Integer.parseInt(wh[0]);
				h = Integer.parseInt(wh[1]);
			}
			BufferedImage img = new BufferedImage(w, h, BufferedImage.TYPE_INT_RGB);
			int rgb = Color.decode(spec[0]).getRGB();
			for (int y = 0; y < h; y++) {
				for (int x = 0; x < w; x++) {
					img.setRGB(x, y, rgb);
				}
			}
			ByteArrayOutputStream out = new ByteArrayOutputStream();
			ImageIO.write(img, "png", out);
			Files.write(filesDir.resolve(name), out.toByteArray());
		}
	}

	public static void main(String[] args) throws IOException {
		final ApiServer s = start(args.length > 0 ? Integer.parseInt(args[0]) : 8080);
		Runtime.getRuntime().addShutdownHook(new Thread(s::stop));
	}
}
