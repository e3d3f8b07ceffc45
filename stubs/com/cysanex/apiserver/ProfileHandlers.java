// API 替身服务器（stand-in for the app's backend, which can't be had）：个人资料和设置页的接口。
// 头像、封面、签名只能由登录的本人修改；意见反馈存在内存里；版本和客服电话来自 seed.json。
package com.cysanex.apiserver;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.net.URI;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.WeakHashMap;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

public class ProfileHandlers {

	private static final Map<ApiServer, ProfileHandlers> HANDLERS = new WeakHashMap<ApiServer, ProfileHandlers>();

	/** 安装包的文件名（在 /files/ 下提供） */
	static final String APK_NAME = "tangshanquan.apk";

	private final ApiServer server;
	/** 收到的意见反馈，每条 {id, user_id, message, create_time} */
	private final List<Map<String, Object>> advises = new ArrayList<Map<String, Object>>();

	public ProfileHandlers(ApiServer server) throws IOException {
		this.server = server;
		writeApk();
		synchronized (HANDLERS) {
			HANDLERS.put(server, this);
		}
		server.route("/v1/UserInfo/UpdateUserInfo.json", this::updateAvatar);
		server.route("/v1/UserInfo/UpdateCoverImg.json", this::updateCover);
		server.route("/v1/UserInfo/EditPersonSign.json", this::editPersonSign);
		server.route("/v1/CheckVersion/CheckVersion.json", this::checkVersion);
		server.route("/v1/Contact/SelContact.json", this::selContact);
		server.route("/v1/Advise/addAdvise.json", this::addAdvise);
	}

	/** 该服务器的个人资料接口（测试用） */
	public static ProfileHandlers of(ApiServer server) {
		synchronized (HANDLERS) {
			return HANDLERS.get(server);
		}
	}

	/** 收到的意见反馈（副本），由早到晚 */
	public List<Map<String, Object>> advises() {
		synchronized (advises) {
			return new ArrayList<Map<String, Object>>(advises);
		}
	}

	// 版本检查给出的下载文件：一个小 zip（只是占位的安装包，不能安装）
	private void writeApk() throws IOException {
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		ZipOutputStream zip = new ZipOutputStream(out);
		zip.putNextEntry(new ZipEntry("README.txt"));
		zip.write("API 替身服务器提供的占位安装包。".getBytes(StandardCharsets.UTF_8));
		zip.closeEntry();
		zip.close();
		Files.write(server.filesDir().resolve(APK_NAME), out.toByteArray());
	}

	// 修改头像：avatar 为上传接口给出的地址（或其 JSON [{"file":...}]），也可直接以 multipart 文件上传
	private Reply updateAvatar(Request req) throws IOException {
		Accounts.User u = req.requireSelf("user_id");
		u.avatar = image(req, "avatar");
		return Reply.ok(images(u), "修改头像成功");
	}

	// 修改个人主页封面：cover_img 同上
	private Reply updateCover(Request req) throws IOException {
		Accounts.User u = req.requireSelf("user_id");
		u.cover_img = image(req, "cover_img");
		return Reply.ok(images(u), "修改封面成功");
	}

	private static Map<String, Object> images(Accounts.User u) {
		Map<String, Object> data = new LinkedHashMap<String, Object>();
		data.put("avatar", u.avatar);
		data.put("cover_img", u.cover_img);
		return data;
	}

	// 图片：先看 multipart 文件（名为 name 的，否则第一个），再看参数 name
	private String image(Request req, String name) throws IOException {
		Request.Part part = req.file(name);
		if (part == null && !req.files().isEmpty()) {
			part = req.files().values().iterator().next();
		}
		if (part != null) {
			if (part.data.length == 0) {
				throw new ApiException(ApiServer.RET_FAIL, "图片为空");
			}
			return server.saveFile(part.filename, part.data);
		}
		String value = req.need(name, "图片为空");
		if (value.startsWith("[") || value.startsWith("{")) {
			try {
				Object json = JSON.parse(value);
				JSONObject first = json instanceof JSONArray
						? (((JSONArray) json).isEmpty() ? null : ((JSONArray) json).getJSONObject(0))
						: (JSONObject) json;
				value = first == null ? null : first.getString("file");
			} catch (RuntimeException e) {
				value = null;
			}
			if (value == null || value.trim().isEmpty()) {
				throw new ApiException(ApiServer.RET_FAIL, "图片格式不正确");
			}
			value = value.trim();
		}
		return imageUrl(value, req.baseUrl());
	}

	// 本服务器的文件（绝对地址或 /files/...）记为 /files/<name>（写出时补成调用方看到的地址），须已存在；
	// 别处的 http(s) 地址原样保存
	private String imageUrl(String url, String base) {
		boolean elsewhere = (url.startsWith("http://") || url.startsWith("https://")) && !url.startsWith(base + "/");
		String path = url;
		if (url.startsWith("http://") || url.startsWith("https://")) {
			try {
				path = new URI(url).getPath();
			} catch (Exception e) {
				throw new ApiException(ApiServer.RET_FAIL, "图片地址不正确");
			}
		}
		if (path != null && path.startsWith("/files/")) {
			String file = path.substring("/files/".length());
			if (!file.isEmpty() && !file.contains("/") && !file.contains("\\") && !file.startsWith(".")
					&& Files.isRegularFile(server.filesDir().resolve(file))) {
				return path;
			}
		}
		if (elsewhere) {
			return url;
		}
		throw new ApiException(ApiServer.RET_FAIL, path != null && path.startsWith("/files/") ? "图片不存在" : "图片地址不正确");
	}

	// 修改个性签名（不能为空）
	private Reply editPersonSign(Request req) {
		Accounts.User u = req.requireSelf("user_id");
		String sign = req.param("person_sign");
		if (sign == null || sign.trim().isEmpty()) {
			return Reply.fail(ApiServer.RET_FAIL, "个性签名不能为空");
		}
		u.person_sign = sign;
		return Reply.ok(null, "修改签名成功");
	}

	// 最新版本（type 2 = Android）
	private Reply checkVersion(Request req) {
		if (!"2".equals(req.param("type", "2"))) {
			return Reply.fail(ApiServer.RET_FAIL, "暂无该平台的版本");
		}
		JSONObject v = server.seed().getJSONObject("version");
		if (v == null) {
			return Reply.fail(ApiServer.RET_FAIL, "暂无版本信息");
		}
		return Reply.ok(v);
	}

	// 客服电话
	private Reply selContact(Request req) {
		JSONObject contact = server.seed().getJSONObject("contact");
		Map<String, Object> data = new LinkedHashMap<String, Object>();
		data.put("phone", contact == null ? "" : contact.getString("phone"));
		return Reply.ok(data);
	}

	// 意见反馈：须登录，内容不能为空
	private Reply addAdvise(Request req) {
		Accounts.User u = req.requireSelf("user_id");
		String message = req.param("message");
		if (message == null || message.trim().isEmpty()) {
			return Reply.fail(ApiServer.RET_FAIL, "请输入反馈内容");
		}
		Map<String, Object> advise = new LinkedHashMap<String, Object>();
		synchronized (advises) {
			advise.put("id", String.valueOf(advises.size() + 1));
			advise.put("user_id", u.id);
			advise.put("message", message);
			advise.put("create_time", ApiServer.now());
			advises.add(advise);
		}
		server.log("收到用户 " + u.id + " 的意见反馈：" + message);
		return Reply.ok(null, "感谢您的反馈");
	}
}
