// API 替身服务器（stand-in for the app's backend, which can't be had）：系统通知。
// 通知来自 seed.json 的 "sys_notices"（发给所有人），加上服务器为某个用户生成的通知（如"报名成功"）。
package com.cysanex.apiserver;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;

public class SysNotifiHandlers {

	private final ApiServer server;
	private final List<JSONObject> broadcast = new ArrayList<JSONObject>();
	private final List<JSONObject> personal = new ArrayList<JSONObject>(); // 带 "_uid" 的通知
	private int nextId = 1001;

	public SysNotifiHandlers(ApiServer server) {
		this.server = server;
		JSONArray seed = server.seed().getJSONArray("sys_notices");
		for (int i = 0; seed != null && i < seed.size(); i++) {
			broadcast.add(seed.getJSONObject(i));
		}
		server.route("/v1/SysNotifi/SelSysNotifi.json", this::list);
	}

	/** 给用户 uid 发一条文字通知（content 为 HTML） */
	public synchronized void add(String uid, String title, String content) {
		JSONObject n = new JSONObject(true);
		n.put("id", String.valueOf(nextId++));
		n.put("type", 1);
		n.put("title", title);
		n.put("content", content);
		n.put("create_time", ApiServer.now());
		n.put("editor_logo", "/files/logo.png");
		n.put("cover_logo", "");
		n.put("_uid", uid);
		personal.add(n);
		server.log("[通知] 发给 " + uid + "：" + title);
	}

	// user_id 为已知用户时须是本人（令牌过期回答 11000），附上他的通知；否则只有公共通知。新的在前，按页
	private synchronized Reply list(Request req) {
		String uid = req.param("user_id", null);
		if (uid != null && server.accounts().find(uid) == null) {
			uid = null;
		}
		if (uid != null) {
			req.requireSelf("user_id");
		}
		List<JSONObject> all = new ArrayList<JSONObject>(broadcast);
		for (JSONObject n : personal) {
			if (n.getString("_uid").equals(uid)) {
				JSONObject copy = new JSONObject(true);
				copy.putAll(n);
				copy.remove("_uid");
				all.add(copy);
			}
		}
		all.sort(Comparator.comparingLong((JSONObject n) -> n.getLongValue("create_time")).reversed());
		return Reply.ok(page(all, req.intParam("page", 1), req.intParam("page_size", 10)));
	}

	/** 第 page 页（从 1 起），每页 size 条（不合法时 10） */
	static <T> List<T> page(List<T> list, int page, int size) {
		if (size <= 0 || size > 100) {
			size = 10;
		}
		int from = (Math.max(page, 1) - 1) * size;
		if (from >= list.size()) {
			return new ArrayList<T>();
		}
		return new ArrayList<T>(list.subList(from, Math.min(list.size(), from + size)));
	}
}
