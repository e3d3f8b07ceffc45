// API 替身服务器（stand-in for the app's backend, which can't be had）：活动（发布、列表、详情、报名）。
// 活动分类来自 seed.json 的 "action_types"，运营方发布的活动来自 "actions"；用户发布的活动、报名都在内存里。
// 没有后台审核员，发布的活动直接通过审核（并发一条系统通知）。投票活动（VoteHandlers）也出现在活动列表里（vid != 0）。
// 报名：免费活动（或线下付费）直接报名成功；在线付费活动回答支付订单，报名记为未支付（支付替身总是未支付）。
// 报名表里有验证码字段（type verify）时，要填发往表单手机号的短信验证码。
package com.cysanex.apiserver;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.time.Instant;
import java.time.ZoneId;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Base64;
import java.util.Comparator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ThreadLocalRandom;

public class ActionHandlers {

	/** 列表条目及其排序时间（新的在前） */
	static class Listed {
		final long time;
		final JSONObject item;

		Listed(long time, JSONObject item) {
			this.time = time;
			this.item = item;
		}
	}

	static class Act {
		String id;
		String uid;
		String uavatar;
		String sponsor;
		String title;
		String cid;
		String type;
		String mobile;
		long start;
		long end;
		long created;
		int peopleNum;
		String needPay;
		String price;
		String payType;
		double lat;
		double log;
		String address;
		List<String> tags;
		List<String> posters;
		String intro; // Base64(UTF-8 HTML)
		int status;   // 审核：0 审核中 1 通过 2 未通过
		int views;
		JSONArray fields;
		int isImage;
		String imageName;
		final List<Signup> signups = new ArrayList<Signup>();

		boolean online() {
			return "1".equals(needPay) && "1".equals(payType);
		}
	}

	static class Signup {
		String uid;
		JSONObject text;
		String imageJson;
		String payType;
		boolean paid;   // 免费报名为 true
		String orderSn;
		long time;
	}

	private static final ZoneId ZONE = ZoneId.of("Asia/Shanghai");
	private static final int PAGE_SIZE = 10;

	private final ApiServer server;
	private final SysNotifiHandlers notices;
	private final VoteHandlers votes;
	private final Map<String, Act> actions = new LinkedHashMap<String, Act>();
	private int nextId = 1;
	private int nextOrder = 1;

	public ActionHandlers(ApiServer server) {
		this.server = server;
		this.notices = new SysNotifiHandlers(server);
		this.votes = new VoteHandlers(server, notices);
		JSONArray seed = server.seed().getJSONArray("actions");
		for (int i = 0; seed != null && i < seed.size(); i++) {
			add(fromSeed(seed.getJSONObject(i)));
		}
		server.route("/v1/Activity/GetActCategoryList.json", this::categories);
		server.route("/v1/Activity/GetActivityList.json", this::list);
		server.route("/v1/Activity/AddActivity.json", this::publish);
		server.route("/v1/Activity/GetActivityDetail.json", this::detail);
		server.route("/v1/Activity/GetActivityIntro.json", this::intro);
		server.route("/v1/Activity/GetMyActivity.json", this::mine);
		server.route("/v1/Activity/GetJoinList.json", this::joinList);
		server.route("/v1/Activity/GetSignupField.json", this::signupFields);
		server.route("/v1/Activity/Signup.json", this::signup);
		server.prefix("/pages/action/", this::page);
	}

	private synchronized void add(Act a) {
		if (a.id == null) {
			a.id = String.valueOf(nextId);
		}
		try {
			nextId = Math.max(nextId, Integer.parseInt(a.id) + 1);
		} catch (NumberFormatException e) {
			// 非数字 id 不影响编号
		}
		actions.put(a.id, a);
	}

	private Act fromSeed(JSONObject s) {
		Act a = new Act();
		a.id = s.getString("id");
		a.uid = s.getString("uid");
		a.uavatar = s.getString("uavatar");
		a.sponsor = s.getString("sponsor");
		a.title = s.getString("title");
		a.cid = s.getString("cid");
		a.type = s.getString("type");
		a.mobile = s.getString("mobile");
		a.start = s.getLongValue("start_time");
		a.end = s.getLongValue("end_time");
		a.created = s.getLongValue("create_time");
		a.peopleNum = s.getIntValue("people_num");
		a.needPay = s.getString("need_pay");
		a.price = s.getString("price");
		a.payType = s.getString("pay_type");
		a.lat = s.getDoubleValue("lat");
		a.log = s.getDoubleValue("log");
		a.address = s.getString("address");
		a.tags = s.getJSONArray("tags").toJavaList(String.class);
		a.posters = s.getJSONArray("posters").toJavaList(String.class);
		a.intro = Base64.getEncoder().encodeToString(s.getString("intro").getBytes(StandardCharsets.UTF_8));
		a.status = 1;
		a.fields = s.getJSONArray("fields");
		a.isImage = s.getIntValue("is_image");
		a.imageName = s.getString("image_name");
		return a;
	}

	// ---- 工具 ----

	/** 活动状态：1 未开始，2 进行中，3 已结束 */
	static int actStatus(long start, long end) {
		long now = ApiServer.now();
		return now < start ? 1 : now <= end ? 2 : 3;
	}

	static String categoryName(ApiServer server, String cid) {
		JSONArray types = server.seed().getJSONArray("action_types");
		for (int i = 0; types != null && i < types.size(); i++) {
			if (types.getJSONObject(i).getString("id").equals(cid)) {
				return types.getJSONObject(i).getString("name");
			}
		}
		return "";
	}

	static String esc(String s) {
		return s == null ? "" : s.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;").replace("\"", "&quot;");
	}

	static Reply htmlPage(String title, String body) {
		return Reply.html("<!DOCTYPE html><html><head><meta charset=\"utf-8\">"
				+ "<meta name=\"viewport\" content=\"width=device-width, initial-scale=1\"><title>" + esc(title)
				+ "</title></head><body>" + body + "</body></html>");
	}

	private static String time(long seconds) {
		return DateTimeFormatter.ofPattern("yyyy-MM-dd HH:mm").withZone(ZONE).format(Instant.ofEpochSecond(seconds));
	}

	private static String decodeIntro(String base64) {
		return new String(Base64.getMimeDecoder().decode(base64.replace('-', '+').replace('_', '/')), StandardCharsets.UTF_8);
	}

	private Act act(Request req) {
		Act a = actions.get(req.param("aid", ""));
		if (a == null) {
			throw new ApiException(ApiServer.RET_FAIL, "活动不存在");
		}
		return a;
	}

	private static List<Signup> accepted(Act a) {
		List<Signup> list = new ArrayList<Signup>();
		for (Signup s : a.signups) {
			if (s.paid) {
				list.add(s);
			}
		}
		list.sort(Comparator.comparingLong((Signup s) -> s.time).reversed());
		return list;
	}

	private static Signup acceptedOf(Act a, String uid) {
		for (Signup s : a.signups) {
			if (s.paid && s.uid.equals(uid)) {
				return s;
			}
		}
		return null;
	}

	private JSONObject asAction(Act a) {
		JSONObject o = new JSONObject(true);
		o.put("id", a.id);
		o.put("title", a.title);
		o.put("cover_img", a.posters.isEmpty() ? "" : a.posters.get(0));
		o.put("act_status", actStatus(a.start, a.end));
		o.put("status", a.status);
		o.put("start_time", a.start);
		o.put("end_time", a.end);
		o.put("view_num", String.valueOf(a.views));
		o.put("cname", categoryName(server, a.cid));
		o.put("vid", 0);
		o.put("vote_url", "");
		return o;
	}

	private static List<JSONObject> sorted(List<Listed> list, Request req) {
		Collections.reverse(list); // 同一秒的，后加入的在前
		list.sort(Comparator.comparingLong((Listed l) -> l.time).reversed());
		List<JSONObject> out = new ArrayList<JSONObject>();
		for (Listed l : list) {
			out.add(l.item);
		}
		return SysNotifiHandlers.page(out, req.intParam("page", 1), PAGE_SIZE);
	}

	private Person person(String uid) {
		Accounts.User u = server.accounts().find(uid);
		Person p = new Person();
		p.id = uid;
		p.uid = uid;
		p.avatar = u == null ? Accounts.DEFAULT_AVATAR : u.avatar;
		p.nickname = u == null ? "用户" + uid : u.nickname;
		p.sex = u == null ? 1 : u.sex;
		return p;
	}

	/** 报名人（Person 的字段） */
	public static class Person {
		public String id;
		public String uid;
		public String avatar;
		public String nickname;
		public int sex;
		public long audit_time;
	}

	// ---- 接口 ----

	private Reply categories(Request req) {
		return Reply.ok(server.seed().getJSONArray("action_types"));
	}

	// 已通过审核的活动和投票活动，新的在前；cid 为空时不限分类；按页（direct 不影响结果）
	private synchronized Reply list(Request req) {
		String cid = req.param("cid", null);
		List<Listed> all = new ArrayList<Listed>();
		for (Act a : actions.values()) {
			if (a.status == 1 && (cid == null || cid.equals(a.cid))) {
				all.add(new Listed(a.created, asAction(a)));
			}
		}
		all.addAll(votes.listed(cid));
		return Reply.ok(sorted(all, req));
	}

	// 发布活动：校验各字段，直接通过审核
	private Reply publish(Request req) {
		Accounts.User u = req.requireSelf("uid");
		Act a = new Act();
		a.uid = u.id;
		a.sponsor = req.need("sponsor", "发起者为空!");
		a.title = req.need("title", "活动标题为空!");
		a.cid = req.need("cid", "活动类型为空!");
		if (categoryName(server, a.cid).isEmpty()) {
			return Reply.fail(ApiServer.RET_FAIL, "活动类型不存在!");
		}
		a.type = req.need("type", "活动形式为空!");
		if (!a.type.equals("1") && !a.type.equals("2")) {
			return Reply.fail(ApiServer.RET_FAIL, "活动形式不正确!");
		}
		a.mobile = req.need("mobile", "联系方式为空!");
		if (!AccountHandlers.isPhone(a.mobile)) {
			return Reply.fail(ApiServer.RET_FAIL, "手机号格式不正确!");
		}
		try {
			a.start = Long.parseLong(req.need("start_time", "开始时间为空!"));
			a.end = Long.parseLong(req.need("end_time", "结束时间为空!"));
			a.peopleNum = Integer.parseInt(req.param("people_num", "10000"));
			a.lat = Double.parseDouble(req.param("lat", "-1"));
			a.log = Double.parseDouble(req.param("log", "-1"));
		} catch (NumberFormatException e) {
			return Reply.fail(ApiServer.RET_FAIL, "参数格式不正确!");
		}
		if (a.end <= a.start) {
			return Reply.fail(ApiServer.RET_FAIL, "开始时间不能大于结束时间!");
		}
		if (a.end <= ApiServer.now()) {
			return Reply.fail(ApiServer.RET_FAIL, "结束时间不能早于当前时间!");
		}
		if (a.peopleNum < 1 || a.peopleNum > 10000) {
			return Reply.fail(ApiServer.RET_FAIL, "报名人数应为1~10000人!");
		}
		a.needPay = "1".equals(req.param("need_pay", "0")) ? "1" : "0";
		a.payType = "1".equals(req.param("pay_type", "0")) ? "1" : "0";
		a.price = "0";
		if (a.needPay.equals("1")) {
			double price;
			try {
				price = Double.parseDouble(req.param("price", "0"));
			} catch (NumberFormatException e) {
				price = 0;
			}
			if (price < 0.1 || price > 5000) {
				return Reply.fail(ApiServer.RET_FAIL, "活动费用请介于0.1~5000元之间！");
			}
			a.price = req.param("price", "0");
		}
		a.address = req.need("address", "活动地址不能为空！");
		a.tags = new ArrayList<String>();
		for (String t : req.param("tags", "").split("[,，]")) {
			if (!t.trim().isEmpty()) {
				a.tags.add(t.trim());
			}
		}
		if (a.tags.isEmpty()) {
			return Reply.fail(ApiServer.RET_FAIL, "亮点不能为空！");
		}
		a.posters = new ArrayList<String>();
		try {
			JSONArray posters = JSON.parseArray(req.param("posters", "[]"));
			for (int i = 0; posters != null && i < posters.size(); i++) {
				Object p = posters.get(i);
				String url = p instanceof JSONObject ? ((JSONObject) p).getString("file") : String.valueOf(p);
				if (url != null && !url.isEmpty()) {
					a.posters.add(url);
				}
			}
		} catch (RuntimeException e) {
			return Reply.fail(ApiServer.RET_FAIL, "海报格式不正确！");
		}
		if (a.posters.isEmpty()) {
			return Reply.fail(ApiServer.RET_FAIL, "请上传活动海报！");
		}
		a.intro = req.need("intro", "活动介绍不能为空！");
		try {
			if (decodeIntro(a.intro).trim().isEmpty()) {
				return Reply.fail(ApiServer.RET_FAIL, "活动介绍不能为空！");
			}
		} catch (IllegalArgumentException e) {
			return Reply.fail(ApiServer.RET_FAIL, "活动介绍格式不正确！");
		}
		a.created = ApiServer.now();
		a.status = 1;
		a.isImage = 0;
		a.imageName = "";
		add(a);
		server.log("发布活动 " + a.id + "（" + a.title + "），发布者 " + u.id);
		notices.add(u.id, "活动审核通过", "<p>您发布的活动「" + esc(a.title) + "」已通过审核。</p>");
		return Reply.ok(null, "活动发布成功");
	}

	// 详情：每次打开访问量 +1；join_status 为 uid 的报名状态（-1 未报名，1 已通过）
	private synchronized Reply detail(Request req) {
		Act a = act(req);
		a.views++;
		String uid = req.param("uid", null);
		List<Signup> joined = accepted(a);
		List<Person> users = new ArrayList<Person>();
		for (int i = 0; i < joined.size() && i < 8; i++) {
			users.add(person(joined.get(i).uid));
		}
		Accounts.User publisher = server.accounts().find(a.uid);
		JSONObject o = new JSONObject(true);
		o.put("uid", a.uid);
		o.put("uavatar", publisher != null ? publisher.avatar : a.uavatar == null ? Accounts.DEFAULT_AVATAR : a.uavatar);
		o.put("title", a.title);
		o.put("sponsor", a.sponsor);
		o.put("cname", categoryName(server, a.cid));
		o.put("mobile", a.mobile);
		o.put("address", a.address);
		o.put("posters", a.posters);
		o.put("act_status", actStatus(a.start, a.end));
		o.put("status", a.status);
		o.put("join_status", uid != null && acceptedOf(a, uid) != null ? 1 : -1);
		o.put("start_time", a.start);
		o.put("end_time", a.end);
		o.put("view_num", String.valueOf(a.views));
		o.put("tag", a.tags);
		o.put("type", a.type);
		o.put("price", a.price);
		o.put("people_num", String.valueOf(a.peopleNum));
		o.put("join_num", String.valueOf(joined.size()));
		o.put("users", users);
		o.put("lat", a.lat);
		o.put("log", a.log);
		o.put("share_title", a.title);
		o.put("share_desc", a.sponsor + "：" + time(a.start) + "，" + a.address);
		o.put("share_img", a.posters.get(0));
		o.put("share_url", "/pages/action/" + a.id + ".html");
		return Reply.ok(o);
	}

	// 介绍：含 "html" 时客户端直接显示，否则按 Base64 解码；这里解码后含 "html" 就给 HTML，否则原样给 Base64
	private synchronized Reply intro(Request req) {
		Act a = act(req);
		String html = decodeIntro(a.intro);
		return Reply.ok(html.contains("html") ? html : a.intro);
	}

	// 我的活动：type 1 我发布的（含各审核状态），2 我参加的（含报名的投票活动）；新的在前，按页
	private synchronized Reply mine(Request req) {
		Accounts.User u = req.requireSelf("uid");
		List<Listed> all = new ArrayList<Listed>();
		if (req.intParam("type", 1) == 2) {
			for (Act a : actions.values()) {
				Signup s = acceptedOf(a, u.id);
				if (s != null) {
					all.add(new Listed(s.time, asAction(a)));
				}
			}
			all.addAll(votes.entered(u.id));
		} else {
			for (Act a : actions.values()) {
				if (a.uid.equals(u.id)) {
					all.add(new Listed(a.created, asAction(a)));
				}
			}
		}
		return Reply.ok(sorted(all, req));
	}

	// 报名人列表：报名成功的人，新的在前，按页
	private synchronized Reply joinList(Request req) {
		Act a = act(req);
		List<Person> list = new ArrayList<Person>();
		for (Signup s : accepted(a)) {
			Person p = person(s.uid);
			p.audit_time = s.time;
			list.add(p);
		}
		return Reply.ok(SysNotifiHandlers.page(list, req.intParam("page", 1), PAGE_SIZE));
	}

	private static JSONArray defaultFields() {
		JSONArray fields = new JSONArray();
		fields.add(field("姓名", "name", "text", "请输入真实姓名"));
		fields.add(field("手机号", "moblie", "moblie", "请输入手机号"));
		return fields;
	}

	private static JSONObject field(String name, String param, String type, String remark) {
		JSONObject f = new JSONObject(true);
		f.put("name", name);
		f.put("param", param);
		f.put("type", type);
		f.put("remark", remark);
		return f;
	}

	private static JSONArray fieldsOf(Act a) {
		return a.fields == null || a.fields.isEmpty() ? defaultFields() : a.fields;
	}

	// 报名表：文字字段、是否在线支付、是否要上传图片
	private synchronized Reply signupFields(Request req) {
		Act a = act(req);
		JSONObject o = new JSONObject(true);
		o.put("text", fieldsOf(a));
		o.put("is_pay", a.online() ? 1 : 0);
		o.put("is_image", a.isImage);
		o.put("image_name", a.imageName == null ? "" : a.imageName);
		return Reply.ok(o);
	}

	// 报名：已结束、已满、已报名时拒绝；免费直接成功并发通知，在线付费回答订单（记为未支付，重报时替换）
	private synchronized Reply signup(Request req) throws Exception {
		Accounts.User u = req.requireSelf("uid");
		Act a = act(req);
		if (a.status != 1) {
			return Reply.fail(ApiServer.RET_FAIL, "活动未通过审核，不能报名");
		}
		if (ApiServer.now() > a.end) {
			return Reply.fail(ApiServer.RET_FAIL, "活动已结束，不能报名");
		}
		if (acceptedOf(a, u.id) != null) {
			return Reply.fail(ApiServer.RET_FAIL, "您已经报名了该活动");
		}
		if (accepted(a).size() >= a.peopleNum) {
			return Reply.fail(ApiServer.RET_FAIL, "报名人数已满");
		}
		JSONObject text;
		try {
			text = JSON.parseObject(req.param("text_json", "{}"));
		} catch (RuntimeException e) {
			return Reply.fail(ApiServer.RET_FAIL, "报名信息有误");
		}
		if (text == null) {
			text = new JSONObject();
		}
		JSONArray fields = fieldsOf(a);
		String mobile = null;
		String verifyCode = null;
		for (int i = 0; i < fields.size(); i++) {
			JSONObject f = fields.getJSONObject(i);
			String v = text.getString(f.getString("param"));
			if (v == null || v.trim().isEmpty()) {
				return Reply.fail(ApiServer.RET_FAIL, f.getString("name") + "为空！");
			}
			if ("moblie".equals(f.getString("type"))) {
				if (!AccountHandlers.isPhone(v.trim())) {
					return Reply.fail(ApiServer.RET_FAIL, "手机号格式不正确！");
				}
				mobile = v.trim();
			}
			if ("verify".equals(f.getString("type"))) {
				verifyCode = v.trim();
			}
		}
		String images = req.param("image_json", "");
		if (a.isImage == 1 && images.isEmpty()) {
			return Reply.fail(ApiServer.RET_FAIL, "请上传" + (a.imageName == null ? "图片" : a.imageName));
		}
		String payType = req.param("pay_type", "NOPAY");
		if (a.online() && !payType.equals("WX") && !payType.equals("ALI")) {
			return Reply.fail(ApiServer.RET_FAIL, "请选择支付方式");
		}
		// 验证码字段：须是发往表单手机号（type moblie 的字段）的报名验证码（mark 1），用后作废
		if (verifyCode != null && !server.accounts().consumeCode(mobile, 1, verifyCode)) {
			return Reply.fail(ApiServer.RET_FAIL, "验证码不正确！");
		}
		a.signups.removeIf(s -> !s.paid && s.uid.equals(u.id));
		Signup s = new Signup();
		s.uid = u.id;
		s.text = text;
		s.imageJson = images;
		s.payType = a.online() ? payType : "NOPAY";
		s.time = ApiServer.now();
		s.paid = !a.online();
		a.signups.add(s);
		if (s.paid) {
			notices.add(u.id, "报名成功", "<p>您已成功报名活动「" + esc(a.title) + "」，活动时间 " + time(a.start)
					+ " 至 " + time(a.end) + "，地点：" + esc(a.address) + "。</p>");
			return Reply.ok(null, "报名成功");
		}
		s.orderSn = "A" + DateTimeFormatter.ofPattern("yyyyMMddHHmmss").withZone(ZONE).format(Instant.now())
				+ String.format("%04d", nextOrder++);
		server.log("活动 " + a.id + " 报名订单 " + s.orderSn + "（" + payType + "，" + a.price + " 元），未支付");
		JSONObject o = new JSONObject(true);
		o.put("sign", wxSign(s.orderSn));
		o.put("body", "活动报名：" + a.title);
		o.put("title", a.title);
		o.put("order_sn", s.orderSn);
		o.put("price", a.price);
		return Reply.ok(o, "请支付报名费");
	}

	// 微信预支付参数（替身：没有真的微信商户，签名按微信的规则用替身密钥计算）
	private static JSONObject wxSign(String orderSn) throws Exception {
		// The payment parameters are built entirely on this side, unlike a backend with a real
		// merchant account. appid, partnerid and the "standin" key are fixed, and the prepayid is
		// just "wx" plus the order number, so no WeChat Pay order exists behind it. The sign
		// follows WeChat's APP-pay string layout: the fields in ASCII order, then &key=, hashed
		// with MD5 and uppercased. Even so, a payment started with these values has no WeChat
		// order to pay.
		JSONObject sign = new JSONObject(true);
		sign.put("appid", "wx00000000standin");
		sign.put("partnerid", "1900000000");
		sign.put("noncestr", Long.toHexString(ThreadLocalRandom.current().nextLong()));
		sign.put("timestamp", String.valueOf(ApiServer.now()));
		sign.put("prepayid", "wx" + orderSn);
		String text = "appid=" + sign.getString("appid") + "&noncestr=" + sign.getString("noncestr")
				+ "&package=Sign=WXPay&partnerid=" + sign.getString("partnerid") + "&prepayid="
				+ sign.getString("prepayid") + "&timestamp=" + sign.getString("timestamp") + "&key=standin";
		sign.put("sign", Accounts.hex(MessageDigest.getInstance("MD5").digest(text.getBytes(StandardCharsets.UTF_8)))
				.toUpperCase());
		return sign;
	}

	// 分享页：/pages/action/<id>.html
	private synchronized Reply page(Request req) {
		Act a = actions.get(req.path().substring("/pages/action/".length()).replace(".html", ""));
		if (a == null) {
			return Reply.bytes(404, "text/plain; charset=utf-8", "not found".getBytes(StandardCharsets.UTF_8));
		}
		StringBuilder body = new StringBuilder();
		body.append("<h3>").append(esc(a.title)).append("</h3><p>").append(esc(a.sponsor)).append("</p><p>")
				.append(time(a.start)).append(" 至 ").append(time(a.end)).append("</p><p>").append(esc(a.address))
				.append("</p>");
		for (String url : a.posters) {
			body.append("<img style=\"max-width:100%\" src=\"").append(esc(url)).append("\">");
		}
		body.append(decodeIntro(a.intro));
		return htmlPage(a.title, body.toString());
	}
}
