// API 替身服务器（stand-in for the app's backend, which can't be had）：投票活动。
// 投票活动由运营方创建（seed.json 的 "vote_contests"）；选手来自用户报名（EnterVote），票数、访问量都在内存里。
// 投票规则：活动期间每位用户每天可为每位选手投 1 票，每天在同一活动里最多投 votes_per_day 票。
package com.cysanex.apiserver;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

import java.time.LocalDate;
import java.time.ZoneId;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.TreeMap;

public class VoteHandlers {

	private static final ZoneId ZONE = ZoneId.of("Asia/Shanghai");
	private static final int MAX_IMAGES = 5;

	static class Contest {
		JSONObject seed;
		String id;
		int views;
		final List<Player> players = new ArrayList<Player>();
		final Map<String, Integer> dayCounts = new HashMap<String, Integer>(); // uid#日期 -> 当天票数
		final Set<String> dayVotes = new HashSet<String>();                    // uid#选手#日期
	}

	static class Player {
		String id;
		String uid;
		String number;
		String name;
		String nickname;
		String mobile;
		String declaration;
		JSONObject extra;
		List<String> images;
		int votes;
		long time;
		int seq;
	}

	private final ApiServer server;
	private final SysNotifiHandlers notices;
	private final Map<String, Contest> contests = new LinkedHashMap<String, Contest>();
	private int nextPlayerId = 1;

	public VoteHandlers(ApiServer server, SysNotifiHandlers notices) {
		this.server = server;
		this.notices = notices;
		JSONArray seed = server.seed().getJSONArray("vote_contests");
		for (int i = 0; seed != null && i < seed.size(); i++) {
			Contest c = new Contest();
			c.seed = seed.getJSONObject(i);
			c.id = c.seed.getString("id");
			contests.put(c.id, c);
		}
		server.route("/v1/Vote/VoteInfo.json", this::info);
		server.route("/v1/Vote/PlayersList.json", this::players);
		server.route("/v1/Vote/PlayerDetail.json", this::player);
		server.route("/v1/Vote/Vote.json", this::vote);
		server.route("/v1/Vote/GetEnterFields.json", this::fields);
		server.route("/v1/Vote/EnterVote.json", this::enter);
		server.prefix("/pages/vote/", this::page);
	}

	// ---- 供活动列表使用 ----

	/** 投票活动作为活动列表的条目（cid 为空时不限分类） */
	synchronized List<ActionHandlers.Listed> listed(String cid) {
		List<ActionHandlers.Listed> list = new ArrayList<ActionHandlers.Listed>();
		for (Contest c : contests.values()) {
			if (cid == null || cid.equals(c.seed.getString("cid"))) {
				list.add(new ActionHandlers.Listed(c.seed.getLongValue("start_time"), asAction(c)));
			}
		}
		return list;
	}

	/** 用户报名参加的投票活动（按报名时间） */
	synchronized List<ActionHandlers.Listed> entered(String uid) {
		List<ActionHandlers.Listed> list = new ArrayList<ActionHandlers.Listed>();
		for (Contest c : contests.values()) {
			for (Player p : c.players) {
				if (p.uid.equals(uid)) {
					list.add(new ActionHandlers.Listed(p.time, asAction(c)));
				}
			}
		}
		return list;
	}

	private JSONObject asAction(Contest c) {
		JSONObject o = new JSONObject(true);
		o.put("id", c.id);
		o.put("title", c.seed.getString("title"));
		o.put("cover_img", c.seed.getString("cover_img"));
		o.put("act_status", ActionHandlers.actStatus(c.seed.getLongValue("start_time"), c.seed.getLongValue("end_time")));
		o.put("status", 1);
		o.put("start_time", c.seed.getLongValue("start_time"));
		o.put("end_time", c.seed.getLongValue("end_time"));
		o.put("view_num", String.valueOf(c.views));
		o.put("cname", ActionHandlers.categoryName(server, c.seed.getString("cid")));
		int vid;
		try {
			vid = Integer.parseInt(c.id);
		} catch (NumberFormatException e) {
			vid = Math.abs(c.id.hashCode()) + 1;
		}
		o.put("vid", vid);
		o.put("vote_url", "/pages/vote/" + c.id + ".html");
		return o;
	}

	// ---- 接口 ----

	private Contest contest(Request req) {
		Contest c = contests.get(req.param("aid", ""));
		if (c == null) {
			throw new ApiException(ApiServer.RET_FAIL, "投票活动不存在");
		}
		return c;
	}

	// 活动信息：参赛人数、总票数、访问量（每次打开 +1）；海报至少一张（客户端把 [] 改成 null）
	private synchronized Reply info(Request req) {
		Contest c = contest(req);
		c.views++;
		int votes = 0;
		for (Player p : c.players) {
			votes += p.votes;
		}
		JSONObject s = c.seed;
		JSONArray posters = new JSONArray();
		JSONArray urls = s.getJSONArray("posters");
		for (int i = 0; urls != null && i < urls.size(); i++) {
			posters.add(path(urls.getString(i)));
		}
		if (posters.isEmpty()) {
			posters.add(path(s.getString("cover_img")));
		}
		JSONObject o = new JSONObject(true);
		o.put("title", s.getString("title"));
		o.put("rule_url", s.getString("rule_url"));
		o.put("prize_url", s.getString("prize_url"));
		o.put("posters", posters);
		o.put("join_num", String.valueOf(c.players.size()));
		o.put("vote_num", String.valueOf(votes));
		o.put("view_num", String.valueOf(c.views));
		o.put("share_title", s.getString("share_title"));
		o.put("share_desc", s.getString("share_desc"));
		o.put("share_image", s.getString("share_image"));
		o.put("share_url", s.getString("share_url"));
		return Reply.ok(o);
	}

	private static JSONObject path(String url) {
		JSONObject o = new JSONObject(true);
		o.put("path", url);
		return o;
	}

	// 选手列表：type "time" 最新报名在前，"top" 按票数排行；keyword 按编号（完全相同）或姓名、昵称（包含）筛选；按页
	private synchronized Reply players(Request req) {
		Contest c = contest(req);
		List<Player> list = "top".equals(req.param("type", "time")) ? ranking(c) : newest(c);
		String keyword = req.param("keyword", null);
		List<JSONObject> out = new ArrayList<JSONObject>();
		for (Player p : list) {
			if (keyword == null || keyword.equals(p.number) || p.name.contains(keyword) || p.nickname.contains(keyword)) {
				JSONObject o = new JSONObject(true);
				o.put("id", p.id);
				o.put("number", p.number);
				o.put("nickname", p.nickname);
				o.put("cover_img", p.images.get(0));
				o.put("vote_num", p.votes);
				share(o, c, p);
				out.add(o);
			}
		}
		return Reply.ok(SysNotifiHandlers.page(out, req.intParam("page", 1), 10));
	}

	private static List<Player> newest(Contest c) {
		List<Player> list = new ArrayList<Player>(c.players);
		list.sort(Comparator.comparingInt((Player p) -> p.seq).reversed());
		return list;
	}

	// 票数多的在前，票数相同时先报名的在前
	private static List<Player> ranking(Contest c) {
		List<Player> list = new ArrayList<Player>(c.players);
		list.sort(Comparator.comparingInt((Player p) -> -p.votes).thenComparingInt(p -> p.seq));
		return list;
	}

	private void share(JSONObject o, Contest c, Player p) {
		o.put("share_title", p.nickname + "正在参加" + c.seed.getString("title"));
		o.put("share_desc", p.number + "号选手" + p.nickname + "：" + p.declaration);
		o.put("share_image", p.images.get(0));
		o.put("share_url", "/pages/vote/" + c.id + "/" + p.id + ".html");
	}

	private Player find(Contest c, String id) {
		for (Player p : c.players) {
			if (p.id.equals(id)) {
				return p;
			}
		}
		throw new ApiException(ApiServer.RET_FAIL, "选手不存在");
	}

	// 选手详情，带当前名次
	private synchronized Reply player(Request req) {
		Contest c = contest(req);
		Player p = find(c, req.param("id", ""));
		JSONArray images = new JSONArray();
		for (String url : p.images) {
			JSONObject f = new JSONObject(true);
			f.put("file", url);
			images.add(f);
		}
		JSONObject o = new JSONObject(true);
		o.put("avatar", p.images.get(0));
		o.put("name", p.name);
		o.put("nickname", p.nickname);
		o.put("declaration", p.declaration);
		o.put("top_num", String.valueOf(ranking(c).indexOf(p) + 1));
		o.put("vote_num", String.valueOf(p.votes));
		o.put("images", images);
		share(o, c, p);
		return Reply.ok(o);
	}

	// 投票：须登录、活动进行中；每天每位选手 1 票，每天本活动最多 votes_per_day 票
	private synchronized Reply vote(Request req) {
		Accounts.User u = req.requireSelf("uid");
		Contest c = contest(req);
		long now = ApiServer.now();
		if (now < c.seed.getLongValue("start_time")) {
			return Reply.fail(ApiServer.RET_FAIL, "投票尚未开始");
		}
		if (now > c.seed.getLongValue("end_time")) {
			return Reply.fail(ApiServer.RET_FAIL, "投票活动已结束");
		}
		Player p = find(c, req.param("player_id", ""));
		String day = LocalDate.now(ZONE).toString();
		if (c.dayVotes.contains(u.id + "#" + p.id + "#" + day)) {
			return Reply.fail(ApiServer.RET_FAIL, "今天已经给TA投过票了，明天再来吧");
		}
		int limit = c.seed.getIntValue("votes_per_day");
		int used = c.dayCounts.getOrDefault(u.id + "#" + day, 0);
		if (limit > 0 && used >= limit) {
			return Reply.fail(ApiServer.RET_FAIL, "今天的" + limit + "票已经投完了，明天再来吧");
		}
		c.dayVotes.add(u.id + "#" + p.id + "#" + day);
		c.dayCounts.put(u.id + "#" + day, used + 1);
		p.votes++;
		return Reply.ok(null, "投票成功");
	}

	private synchronized Reply fields(Request req) {
		Contest c = contest(req);
		JSONArray extra = c.seed.getJSONArray("extra");
		JSONObject o = new JSONObject(true);
		o.put("extra", extra == null ? new JSONArray() : extra);
		return Reply.ok(o);
	}

	// 报名参赛（multipart）：验证码须是 mark 3 发到该手机号的（用后作废），每人每个活动限报一次，照片 image0..N
	private synchronized Reply enter(Request req) throws Exception {
		Accounts.User u = req.requireSelf("uid");
		Contest c = contest(req);
		if (ApiServer.now() > c.seed.getLongValue("end_time")) {
			return Reply.fail(ApiServer.RET_FAIL, "投票活动已结束，不能报名");
		}
		String name = req.need("name", "名称为空！");
		String nickname = req.need("nickname", "昵称为空！");
		String mobile = req.need("mobile", "手机号为空！");
		String code = req.need("code", "验证码为空！");
		String declaration = req.need("declaration", "宣言为空！");
		if (!AccountHandlers.isPhone(mobile)) {
			return Reply.fail(ApiServer.RET_FAIL, "手机号格式不正确！");
		}
		JSONObject extra;
		try {
			extra = JSON.parseObject(req.param("extra", "{}"));
		} catch (RuntimeException e) {
			return Reply.fail(ApiServer.RET_FAIL, "报名信息有误");
		}
		if (extra == null) {
			extra = new JSONObject();
		}
		JSONArray fields = c.seed.getJSONArray("extra");
		for (int i = 0; fields != null && i < fields.size(); i++) {
			JSONObject f = fields.getJSONObject(i);
			String v = extra.getString(f.getString("param"));
			if (v == null || v.trim().isEmpty()) {
				return Reply.fail(ApiServer.RET_FAIL, f.getString("name") + "为空！");
			}
		}
		TreeMap<Integer, Request.Part> parts = new TreeMap<Integer, Request.Part>();
		for (Map.Entry<String, Request.Part> e : req.files().entrySet()) {
			if (e.getKey().matches("image\\d{1,3}") && e.getValue().data.length > 0) {
				parts.put(Integer.valueOf(e.getKey().substring(5)), e.getValue());
			}
		}
		if (parts.isEmpty()) {
			return Reply.fail(ApiServer.RET_FAIL, "请至少上传一张图片！");
		}
		if (parts.size() > MAX_IMAGES) {
			return Reply.fail(ApiServer.RET_FAIL, "最多上传" + MAX_IMAGES + "张图片！");
		}
		for (Player p : c.players) {
			if (p.uid.equals(u.id)) {
				return Reply.fail(ApiServer.RET_FAIL, "您已经报名参加了该活动");
			}
		}
		if (!server.accounts().consumeCode(mobile, 3, code)) {
			return Reply.fail(ApiServer.RET_FAIL, "验证码错误或已过期");
		}
		Player p = new Player();
		p.images = new ArrayList<String>();
		for (Request.Part part : parts.values()) {
			p.images.add(server.saveFile(part.filename, part.data));
		}
		p.id = String.valueOf(nextPlayerId++);
		p.uid = u.id;
		p.seq = c.players.size() + 1;
		p.number = String.valueOf(p.seq);
		p.name = name;
		p.nickname = nickname;
		p.mobile = mobile;
		p.declaration = declaration;
		p.extra = extra;
		p.time = ApiServer.now();
		c.players.add(p);
		notices.add(u.id, "报名成功", "<p>您已成功报名「" + ActionHandlers.esc(c.seed.getString("title")) + "」，参赛编号 "
				+ p.number + "，快邀请好友为您投票吧！</p>");
		return Reply.ok(null, "报名成功");
	}

	// ---- 分享页：/pages/vote/<活动id>.html 或 /pages/vote/<活动id>/<选手id>.html ----

	private synchronized Reply page(Request req) {
		String rest = req.path().substring("/pages/vote/".length()).replace(".html", "");
		String[] ids = rest.split("/");
		Contest c = contests.get(ids[0]);
		if (c == null || ids.length > 2) {
			return Reply.bytes(404, "text/plain; charset=utf-8", "not found".getBytes());
		}
		StringBuilder body = new StringBuilder();
		if (ids.length == 2) {
			Player p = find(c, ids[1]);
			body.append("<h3>").append(p.number).append("号 ").append(ActionHandlers.esc(p.nickname)).append("</h3>")
					.append("<p>").append(ActionHandlers.esc(p.declaration)).append("</p><p>票数：").append(p.votes).append("</p>");
			for (String url : p.images) {
				body.append("<img style=\"max-width:100%\" src=\"").append(url).append("\">");
			}
		} else {
			body.append("<h3>").append(ActionHandlers.esc(c.seed.getString("title"))).append("</h3><ol>");
			for (Player p : ranking(c)) {
				body.append("<li>").append(p.number).append("号 ").append(ActionHandlers.esc(p.nickname))
						.append("（").append(p.votes).append("票）</li>");
			}
			body.append("</ol>");
		}
		return ActionHandlers.htmlPage(c.seed.getString("title"), body.toString());
	}
}
