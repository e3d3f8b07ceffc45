// API 替身服务器（stand-in for the app's backend, which can't be had）：热点、动态、点赞、评论、上传、举报、文章和新消息接口。
// 数据在 ContentStore 里；列表方向 direct：1 刷新（REFRESH），2 加载更多（MORE），3 首次加载（FIREST）。
// 分享页在 /pages/dynamic/<id>.html 和 /pages/hotpoint/<id>.html 提供。
package com.cysanex.apiserver;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

import java.awt.image.BufferedImage;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.imageio.ImageIO;

public class ContentHandlers {

	private static final int REFRESH = 1;
	private static final int MORE = 2;
	private static final int FIREST = 3;
	/** 列表里内嵌的点赞人、评论最多条数 */
	private static final int SHOWN = 7;
	/** 热门动态置顶条数 */
	private static final int TOP = 2;
	/** 评论内容最大字数（与客户端 GlobalTools.Comment_Length 相同） */
	private static final int COMMENT_LENGTH = 200;

	private final ApiServer server;
	private final Accounts accounts;
	private final ContentStore store;

	public ContentHandlers(ApiServer server) {
		this.server = server;
		this.accounts = server.accounts();
		this.store = new ContentStore(server);
		server.route("/v1/HotPoint/GetHotPointList.json", this::getHotPointList);
		server.route("/v1/HotPoint/getHotPointNum.json", this::getHotPointNum);
		server.route("/v1/HotPoint/getHotPointDetail.json", this::getHotPointDetail);
		server.route("/v1/Click/Click.json", this::click);
		server.route("/v1/Click/getClickList.json", this::getClickList);
		server.route("/v1/Comment/AddComDetail.json", this::addComDetail);
		server.route("/v1/Comment/GetListByDetail.json", this::getListByDetail);
		server.route("/v1/Comment/AddComment.json", this::addComment);
		server.route("/v1/Comment/GetAllComment.json", this::getAllComment);
		server.route("/v1/Upload/UploadImage.json", this::uploadImage);
		server.route("/v1/Report/GetResonList.json", req -> Reply.ok(array("report_reasons")));
		server.route("/v1/Report/AddReport.json", this::addReport);
		server.route("/v1/Article/SelArticle.json", this::selArticle);
		server.route("/v1/Dynamic/AddDynamic.json", this::addDynamic);
		server.route("/v1/Dynamic/getDynamicList.json", this::getDynamicList);
		server.route("/v1/Dynamic/getDynamicHotList.json", this::getDynamicHotList);
		server.route("/v1/Dynamic/getDynamicById.json", this::getDynamicById);
		server.route("/v1/Dynamic/DelDynamic.json", this::delDynamic);
		server.route("/v1/Dynamic/GetCategoryList.json", req -> Reply.ok(array("dynamic_categories")));
		server.route("/v1/Dynamic/GetTopicList.json", this::getTopicList);
		server.route("/v1/Dynamic/getDynTopicList.json", this::getDynTopicList);
		server.route("/v1/dynamic/getMyDynamicList.json", this::getMyDynamicList);
		server.route("/v1/NewMessages/GetNewMessagesNum.json", this::getNewMessagesNum);
		server.route("/v1/NewMessages/GetNewMessagesList.json", this::getNewMessagesList);
		server.route("/v1/NewMessages/ClearAllMessages.json", this::clearAllMessages);
		server.prefix("/pages/dynamic/", this::sharePage);
		server.prefix("/pages/hotpoint/", this::sharePage);
	}

	// ---- 热点 ----

	// 热点按发布时间由早到晚；sinceid 为 "0" 时取最新的 limit 条，MORE 取 sinceid 之前的，REFRESH 取之后的，每页都由早到晚
	private Reply getHotPointList(Request req) {
		List<JSONObject> all = publishedHotPoints();
		int direct = req.intParam("direct", FIREST);
		int limit = limit(req, "limit");
		String since = req.param("sinceid", "0");
		int at = indexOfHot(all, since);
		List<JSONObject> page;
		if (since.equals("0") || direct == FIREST) {
			page = all.subList(Math.max(0, all.size() - limit), all.size());
		} else if (at < 0) {
			page = new ArrayList<JSONObject>();
		} else if (direct == MORE) {
			page = all.subList(Math.max(0, at - limit), at);
		} else {
			page = all.subList(at + 1, Math.min(all.size(), at + 1 + limit));
		}
		List<Object> data = new ArrayList<Object>();
		for (JSONObject h : page) {
			data.add(hotItem(h));
		}
		return Reply.ok(data);
	}

	// 比 sinceid 新的热点条数；"0" 表示客户端没有热点，全部都算新的
	private Reply getHotPointNum(Request req) {
		List<JSONObject> all = publishedHotPoints();
		String since = req.param("sinceid", "0");
		int at = indexOfHot(all, since);
		int num = since.equals("0") ? all.size() : at < 0 ? 0 : all.size() - at - 1;
		Map<String, Object> data = new HashMap<String, Object>();
		data.put("num", num);
		return Reply.ok(data);
	}

	// 热点详情（子热点也可），浏览数加一；is_click 按当前用户
	private Reply getHotPointDetail(Request req) {
		String id = req.need("point_id", "参数错误");
		JSONObject h = store.hotPoint(id);
		if (h == null) {
			return Reply.fail(ApiServer.RET_FAIL, "热点不存在");
		}
		int views = store.viewHotPoint(id);
		JSONObject o = new JSONObject(true);
		o.put("title", h.getString("title"));
		o.put("content", h.getString("html"));
		o.put("publish_time", h.getLongValue("publish_time"));
		o.put("view_num", String.valueOf(views));
		o.put("com_num", String.valueOf(store.comments(ContentStore.HOT_POINT, id).size()));
		o.put("click_num", String.valueOf(store.likes(ContentStore.HOT_POINT, id).size()));
		o.put("is_click", store.liked(ContentStore.HOT_POINT, id, viewer(req)) ? 1 : 0);
		o.put("share_title", h.getString("title"));
		o.put("share_desc", h.getString("content"));
		o.put("share_img", h.getString("cover_img"));
		o.put("share_url", "/pages/hotpoint/" + id + ".html");
		return Reply.ok(o);
	}

	private List<JSONObject> publishedHotPoints() {
		List<JSONObject> list = new ArrayList<JSONObject>();
		for (JSONObject h : store.hotPoints()) {
			if (h.getLongValue("publish_time") <= ApiServer.now()) {
				list.add(h);
			}
		}
		return list;
	}

	private static int indexOfHot(List<JSONObject> list, String id) {
		for (int i = 0; i < list.size(); i++) {
			if (list.get(i).getString("id").equals(id)) {
				return i;
			}
		}
		return -1;
	}

	private static JSONObject hotItem(JSONObject h) {
		JSONObject o = new JSONObject(true);
		o.put("id", h.getString("id"));
		o.put("sinceid", h.getString("id"));
		o.put("title", h.getString("title"));
		o.put("content", h.getString("content"));
		o.put("cover_img", h.getString("cover_img"));
		o.put("publish_time", h.getLongValue("publish_time"));
		List<Object> child = new ArrayList<Object>();
		JSONArray a = h.getJSONArray("child");
		for (int i = 0; a != null && i < a.size(); i++) {
			child.add(hotItem(a.getJSONObject(i)));
		}
		o.put("child", child);
		return o;
	}

	// ---- 点赞 ----

	// status 1 点赞、2 取消（重复操作不出错）；回答最近的点赞人，由早到晚（热点详情页倒序显示成由新到旧）
	private Reply click(Request req) {
		Accounts.User u = req.requireSelf("uid");
		int type = type(req);
		String oid = existing(req, type, "o_id");
		int status = req.intParam("status", 0);
		if (status != 1 && status != 2) {
			return Reply.fail(ApiServer.RET_FAIL, "参数错误");
		}
		store.setLike(type, oid, u.id, status == 1);
		List<ContentStore.Like> likes = store.likes(type, oid);
		List<Object> data = new ArrayList<Object>();
		for (ContentStore.Like l : likes.subList(0, Math.min(SHOWN, likes.size()))) {
			data.add(0, liker(l));
		}
		return Reply.ok(data, status == 1 ? "点赞成功" : "取消点赞成功");
	}

	// 点赞人由新到旧，游标 sinceid 为点赞记录 id：REFRESH 取更新的，MORE 取更早的，其余取第一页
	private Reply getClickList(Request req) {
		int type = type(req);
		String oid = existing(req, type, "o_id");
		int direct = req.intParam("direct", FIREST);
		int limit = limit(req, "limit");
		long since = parseLong(req.param("sinceid", null));
		List<Object> data = new ArrayList<Object>();
		for (ContentStore.Like l : store.likes(type, oid)) {
			boolean take = since <= 0 || direct == FIREST || (direct == REFRESH ? l.id > since : l.id < since);
			if (take && data.size() < limit) {
				data.add(liker(l));
			}
		}
		return Reply.ok(data);
	}

	private JSONObject liker(ContentStore.Like l) {
		Accounts.User u = accounts.find(l.uid);
		JSONObject o = new JSONObject(true);
		o.put("id", String.valueOf(l.id));
		o.put("uid", l.uid);
		o.put("avatar", avatar(l.uid));
		o.put("nickname", nickname(l.uid));
		o.put("sex", u == null ? 1 : u.sex);
		o.put("create_time", l.time);
		return o;
	}

	// ---- 评论 ----

	// 详情页评论或回复（可带图片）；评论回答新评论，回复回答它所在的一级评论（含全部回复）
	private Reply addComDetail(Request req) {
		Accounts.User u = req.requireSelf("uid");
		int type = type(req);
		String oid = existing(req, type, "o_id");
		ContentStore.Comment c = store.addComment(type, oid, u.id, parentId(req), atUid(req), content(req),
				images(req, req.param("image", null)));
		ContentStore.Comment root = c.root == 0 ? c : store.comment(c.root);
		return Reply.ok(comment(root), "评论成功");
	}

	// 一级评论由早到晚，每页 10 条，各带全部回复
	private Reply getListByDetail(Request req) {
		int type = type(req);
		String oid = existing(req, type, "id");
		List<ContentStore.Comment> tops = new ArrayList<ContentStore.Comment>();
		for (ContentStore.Comment c : store.comments(type, oid)) {
			if (c.root == 0) {
				tops.add(c);
			}
		}
		List<Object> data = new ArrayList<Object>();
		for (ContentStore.Comment c : page(tops, req.intParam("page", 1), 10)) {
			data.add(comment(c));
		}
		return Reply.ok(data);
	}

	// 动态列表里评论或回复；回答更新后的整条动态
	private Reply addComment(Request req) {
		Accounts.User u = req.requireSelf("uid");
		if (type(req) != ContentStore.DYNAMIC) {
			return Reply.fail(ApiServer.RET_FAIL, "参数错误");
		}
		String oid = existing(req, ContentStore.DYNAMIC, "o_id");
		store.addComment(ContentStore.DYNAMIC, oid, u.id, parentId(req), atUid(req), content(req),
				new ArrayList<String>());
		return Reply.ok(dynamic(store.post(oid), u.id), "评论成功");
	}

	// 别人对我的评论和回复（评论我的动态、回复我），由新到旧，按 page / page_size 分页
	private Reply getAllComment(Request req) {
		Accounts.User u = req.requireSelf("user_id");
		List<Object> data = new ArrayList<Object>();
		for (ContentStore.Comment c : page(store.commentsTo(u.id), req.intParam("page", 1), limit(req, "page_size"))) {
			JSONObject o = new JSONObject(true);
			o.put("o_id", c.oid);
			o.put("type", c.type);
			o.put("operate_type", c.content.isEmpty() ? 2 : 1);
			o.put("avatar", avatar(c.uid));
			o.put("nickname", nickname(c.uid));
			o.put("content", c.content);
			o.put("create_time", c.time);
			data.add(o);
		}
		return Reply.ok(data);
	}

	private JSONObject comment(ContentStore.Comment c) {
		JSONObject o = flatComment(c);
		o.put("avatar", avatar(c.uid));
		o.put("create_time", c.time);
		o.put("image", imgs(c.images));
		List<Object> child = new ArrayList<Object>();
		for (ContentStore.Comment r : store.replies(c.id)) {
			JSONObject x = new JSONObject(true);
			x.put("nickname", nickname(r.uid));
			x.put("content", r.content);
			child.add(x);
		}
		o.put("child", child);
		return o;
	}

	// 动态列表里的一条评论（平铺，回复带被回复人昵称）
	private JSONObject flatComment(ContentStore.Comment c) {
		JSONObject o = new JSONObject(true);
		o.put("id", String.valueOf(c.id));
		o.put("uid", c.uid);
		o.put("nickname", nickname(c.uid));
		o.put("content", c.content);
		o.put("at_nickname", c.atUid == null ? "" : nickname(c.atUid));
		return o;
	}

	private static String content(Request req) {
		String content = req.param("content", "");
		if (content.isEmpty()) {
			throw new ApiException(ApiServer.RET_FAIL, "评论内容不能为空");
		}
		if (content.length() > COMMENT_LENGTH) {
			throw new ApiException(ApiServer.RET_FAIL, "评论内容不能超过" + COMMENT_LENGTH + "字");
		}
		return content;
	}

	// parent_id 为空或 "0" 表示直接评论
	private static long parentId(Request req) {
		String p = req.param("parent_id", "0");
		long id = parseLong(p);
		if (id < 0) {
			throw new ApiException(ApiServer.RET_FAIL, "评论不存在");
		}
		return id;
	}

	// at_uid 为空、"0" 或未知用户时不算回复某人
	private String atUid(Request req) {
		String at = req.param("at_uid", null);
		return at == null || accounts.find(at) == null ? null : at;
	}

	// ---- 上传 ----

	// 文件 image0..imageN 依次保存，回答每张图片的 JSON 字符串 {"file":"<地址>"}；is_url 两种取值都回答绝对地址
	private Reply uploadImage(Request req) throws Exception {
		req.requireUser();
		List<String> data = new ArrayList<String>();
		for (int i = 0; req.file("image" + i) != null; i++) {
			Request.Part p = req.file("image" + i);
			if (p.data.length == 0) {
				return Reply.fail(ApiServer.RET_FAIL, "图片为空");
			}
			JSONObject o = new JSONObject();
			o.put("file", req.baseUrl() + server.saveFile(p.filename, p.data));
			data.add(o.toJSONString());
		}
		if (data.isEmpty()) {
			return Reply.fail(ApiServer.RET_FAIL, "请选择图片");
		}
		return Reply.ok(data, "上传成功");
	}

	// img_json / image：[{"file":"<地址>"},...]；本服务器的地址存成 /files/<name>
	private static List<String> images(Request req, String json) {
		List<String> list = new ArrayList<String>();
		if (json == null) {
			return list;
		}
		JSONArray a;
		try {
			a = JSON.parseArray(json);
		} catch (RuntimeException e) {
			throw new ApiException(ApiServer.RET_FAIL, "图片参数错误");
		}
		String base = req.baseUrl();
		for (int i = 0; a != null && i < a.size(); i++) {
			Object x = a.get(i);
			String url = x instanceof JSONObject ? ((JSONObject) x).getString("file") : x == null ? null : x.toString();
			if (url != null && !url.trim().isEmpty()) {
				url = url.trim();
				list.add(url.startsWith(base + "/files/") ? url.substring(base.length()) : url);
			}
		}
		return list;
	}

	// 本服务器图片的宽高，读不出时按 300x300
	private int[] imageSize(String url) {
		String name = url.startsWith("/files/") ? url.substring("/files/".length()) : "";
		if (!name.isEmpty() && !name.contains("/") && !name.contains("\\") && !name.startsWith(".")) {
			try {
				BufferedImage img = ImageIO.read(server.filesDir().resolve(name).toFile());
				if (img != null) {
					return new int[] { img.getWidth(), img.getHeight() };
				}
			} catch (Exception e) {
				// 不是能读的图片
			}
		}
		return new int[] { 300, 300 };
	}

	// ---- 举报、文章 ----

	// type 0 举报动态，1 举报评论；同一用户对同一对象只记一次
	private Reply addReport(Request req) {
		Accounts.User u = req.requireSelf("uid");
		String oid = req.need("oid", "举报对象不存在");
		String rid = req.need("rid", "请选择举报原因");
		if (ContentStore.find(server.seed().getJSONArray("report_reasons"), rid) == null) {
			return Reply.fail(ApiServer.RET_FAIL, "请选择举报原因");
		}
		String type = req.param("type", "");
		boolean exists;
		if (type.equals("0")) {
			exists = store.post(oid) != null;
		} else if (type.equals("1")) {
			exists = store.comment(parseLong(oid)) != null;
		} else {
			return Reply.fail(ApiServer.RET_FAIL, "参数错误");
		}
		if (!exists) {
			return Reply.fail(ApiServer.RET_FAIL, "举报对象不存在");
		}
		if (!store.report(u.id, type, oid, rid)) {
			return Reply.ok(null, "您已举报过，我们会尽快处理");
		}
		server.log("举报：用户 " + u.id + " 举报 " + (type.equals("0") ? "动态 " : "评论 ") + oid + "，原因 " + rid);
		return Reply.ok(null, "举报成功");
	}

	// 文章的网页地址（/pages/article/<id>.html 由 ApiServer 提供）
	private Reply selArticle(Request req) {
		String id = req.need("id", "参数错误");
		if (ContentStore.find(server.seed().getJSONArray("articles"), id) == null) {
			return Reply.fail(ApiServer.RET_FAIL, "文章不存在");
		}
		Map<String, Object> data = new HashMap<String, Object>();
		data.put("sys_url", "/pages/article/" + id + ".html");
		return Reply.ok(data);
	}

	// ---- 动态 ----

	private Reply addDynamic(Request req) {
		Accounts.User u = req.requireSelf("uid");
		String cid = req.need("cid", "请选择分类");
		if (store.category(cid) == null) {
			return Reply.fail(ApiServer.RET_FAIL, "分类不存在");
		}
		String tid = req.param("tid", null);
		if (tid != null && (store.topic(tid) == null || !cid.equals(store.topic(tid).getString("cid")))) {
			return Reply.fail(ApiServer.RET_FAIL, "话题不存在");
		}
		String content = req.need("content", "内容不能为空");
		List<String> images = images(req, req.param("img_json", null));
		int[] size = images.isEmpty() ? new int[] { 0, 0 } : imageSize(images.get(0));
		ContentStore.Post p = store.addPost(u.id, cid, tid, content, images, size[0], size[1],
				req.param("address", ""), parseDouble(req.param("lat", null)), parseDouble(req.param("log", null)));
		server.log("发布动态 " + p.id + "（用户 " + u.id + "）");
		Map<String, Object> data = new HashMap<String, Object>();
		data.put("id", p.id);
		return Reply.ok(data, "发布成功");
	}

	// 由新到旧，可按 cid / tid 过滤；MORE 取比 since_id 更早的，其余取最新的一页
	private Reply getDynamicList(Request req) {
		String viewer = viewer(req);
		int direct = req.intParam("direct", FIREST);
		int limit = limit(req, "limit");
		long since = parseLong(req.param("since_id", null));
		String cid = req.param("cid", null);
		String tid = req.param("tid", null);
		List<Object> data = new ArrayList<Object>();
		for (ContentStore.Post p : store.posts()) {
			if ((cid == null || cid.equals(p.cid)) && (tid == null || tid.equals(p.tid))
					&& (direct != MORE || since <= 0 || Long.parseLong(p.id) < since) && data.size() < limit) {
				data.add(dynamic(p, viewer));
			}
		}
		return Reply.ok(data);
	}

	// 有图片的动态按 点赞数+评论数、发布时间 排名；前 TOP 名（有人气的）为 top，每次都回答；
	// list 为其余的，MORE 取排在 since_id 之后的
	private Reply getDynamicHotList(Request req) {
		String viewer = viewer(req);
		int direct = req.intParam("direct", FIREST);
		int limit = limit(req, "limit");
		String since = req.param("since_id", null);
		final Map<String, Integer> score = new HashMap<String, Integer>();
		List<ContentStore.Post> ranked = new ArrayList<ContentStore.Post>();
		for (ContentStore.Post p : store.posts()) {
			if (!p.images.isEmpty()) {
				ranked.add(p);
				score.put(p.id, store.likes(ContentStore.DYNAMIC, p.id).size()
						+ store.comments(ContentStore.DYNAMIC, p.id).size());
			}
		}
		Collections.sort(ranked, new Comparator<ContentStore.Post>() { // 稳定排序，同分时保持由新到旧
			@Override
			public int compare(ContentStore.Post x, ContentStore.Post y) {
				return score.get(y.id) - score.get(x.id);
			}
		});
		int tops = 0;
		while (tops < Math.min(TOP, ranked.size()) && score.get(ranked.get(tops).id) > 0) {
			tops++;
		}
		int from = tops;
		if (direct == MORE && since != null) {
			int at = -1;
			for (int i = 0; i < ranked.size(); i++) {
				if (ranked.get(i).id.equals(since)) {
					at = i;
				}
			}
			from = at < 0 ? ranked.size() : Math.max(at + 1, tops);
		}
		List<Object> top = new ArrayList<Object>();
		for (ContentStore.Post p : ranked.subList(0, tops)) {
			top.add(hotDynamic(p, viewer));
		}
		List<Object> list = new ArrayList<Object>();
		for (ContentStore.Post p : ranked.subList(from, Math.min(ranked.size(), from + limit))) {
			list.add(hotDynamic(p, viewer));
		}
		Map<String, Object> data = new HashMap<String, Object>();
		data.put("list", list);
		data.put("top", top);
		return Reply.ok(data);
	}

	// 动态详情，浏览数加一；点赞人全部给出（详情页显示前 7 个，多于 7 个时显示“更多”）
	private Reply getDynamicById(Request req) {
		ContentStore.Post p = store.post(req.need("id", "参数错误"));
		if (p == null) {
			return Reply.fail(ApiServer.RET_FAIL, "动态不存在或已删除");
		}
		int views = store.viewPost(p);
		String viewer = viewer(req);
		List<ContentStore.Like> likes = store.likes(ContentStore.DYNAMIC, p.id);
		JSONObject o = new JSONObject(true);
		o.put("avatar", avatar(p.uid));
		o.put("nickname", nickname(p.uid));
		o.put("content", p.content);
		o.put("audit_time", p.time);
		o.put("is_click", store.liked(ContentStore.DYNAMIC, p.id, viewer) ? 1 : 0);
		o.put("click_num", String.valueOf(likes.size()));
		o.put("com_num", String.valueOf(store.comments(ContentStore.DYNAMIC, p.id).size()));
		o.put("view_num", String.valueOf(views));
		o.put("img_list", imgs(p.images));
		List<Object> likers = new ArrayList<Object>();
		for (ContentStore.Like l : likes) {
			likers.add(liker(l));
		}
		o.put("click_List", likers);
		return Reply.ok(o);
	}

	// 只能删除自己的动态
	private Reply delDynamic(Request req) {
		Accounts.User u = req.requireSelf("uid");
		ContentStore.Post p = store.post(req.need("did", "参数错误"));
		if (p == null) {
			return Reply.fail(ApiServer.RET_FAIL, "动态不存在或已删除");
		}
		if (!p.uid.equals(u.id)) {
			return Reply.fail(ApiServer.RET_FORBIDDEN, "只能删除自己的动态");
		}
		store.deletePost(p);
		return Reply.ok(null, "删除成功");
	}

	// 分类 cid 下的话题
	private Reply getTopicList(Request req) {
		String cid = req.need("cid", "请选择分类");
		List<Object> data = new ArrayList<Object>();
		JSONArray topics = array("topics");
		for (int i = 0; i < topics.size(); i++) {
			JSONObject t = topics.getJSONObject(i);
			if (cid.equals(t.getString("cid"))) {
				JSONObject o = new JSONObject(true);
				o.put("id", t.getString("id"));
				o.put("name", t.getString("name"));
				data.add(o);
			}
		}
		return Reply.ok(data);
	}

	// 全部话题，每页 10 个：最新的 3 张图片、话题下动态的点赞总数和图片总数
	private Reply getDynTopicList(Request req) {
		JSONArray topics = array("topics");
		List<JSONObject> all = new ArrayList<JSONObject>();
		for (int i = 0; i < topics.size(); i++) {
			all.add(topics.getJSONObject(i));
		}
		List<Object> data = new ArrayList<Object>();
		for (JSONObject t : page(all, req.intParam("page", 1), 10)) {
			List<String> imgs = new ArrayList<String>();
			int clicks = 0;
			int images = 0;
			for (ContentStore.Post p : store.posts()) {
				if (t.getString("id").equals(p.tid)) {
					clicks += store.likes(ContentStore.DYNAMIC, p.id).size();
					images += p.images.size();
					for (String img : p.images) {
						if (imgs.size() < 3) {
							imgs.add(img);
						}
					}
				}
			}
			JSONObject c = store.category(t.getString("cid"));
			JSONObject o = new JSONObject(true);
			o.put("id", t.getString("id"));
			o.put("cid", t.getString("cid"));
			o.put("cname", c == null ? "" : c.getString("name"));
			o.put("name", t.getString("name"));
			o.put("img", imgs(imgs));
			o.put("click_num", String.valueOf(clicks));
			o.put("img_num", String.valueOf(images));
			data.add(o);
		}
		return Reply.ok(data);
	}

	// 我发布的动态，由新到旧，按 page / limit 分页
	private Reply getMyDynamicList(Request req) {
		Accounts.User u = req.requireSelf("uid");
		List<ContentStore.Post> mine = new ArrayList<ContentStore.Post>();
		for (ContentStore.Post p : store.posts()) {
			if (p.uid.equals(u.id)) {
				mine.add(p);
			}
		}
		List<Object> data = new ArrayList<Object>();
		for (ContentStore.Post p : page(mine, req.intParam("page", 1), limit(req, "limit"))) {
			JSONObject o = new JSONObject(true);
			o.put("id", p.id);
			o.put("audit_time", p.time);
			o.put("hot_img", p.images.isEmpty() ? "" : p.images.get(0));
			o.put("content", p.content);
			o.put("click_num", String.valueOf(store.likes(ContentStore.DYNAMIC, p.id).size()));
			o.put("com_num", String.valueOf(store.comments(ContentStore.DYNAMIC, p.id).size()));
			data.add(o);
		}
		return Reply.ok(data);
	}

	// 动态列表的一条：作者、分类/话题、计数、图片、最近的点赞人和最近的评论（平铺，由早到晚）
	private JSONObject dynamic(ContentStore.Post p, String viewer) {
		List<ContentStore.Like> likes = store.likes(ContentStore.DYNAMIC, p.id);
		List<ContentStore.Comment> comments = store.comments(ContentStore.DYNAMIC, p.id);
		JSONObject topic = store.topic(p.tid);
		JSONObject category = store.category(p.cid);
		JSONObject o = new JSONObject(true);
		o.put("id", p.id);
		o.put("uid", p.uid);
		o.put("avatar", avatar(p.uid));
		o.put("nickname", nickname(p.uid));
		o.put("audit_time", p.time);
		o.put("tname", topic == null ? "" : topic.getString("name"));
		o.put("cname", category == null ? "" : category.getString("name"));
		o.put("content", p.content);
		o.put("address", p.address);
		o.put("share_url", "/pages/dynamic/" + p.id + ".html");
		o.put("is_click", store.liked(ContentStore.DYNAMIC, p.id, viewer) ? 1 : 0);
		o.put("click_num", likes.size());
		o.put("com_num", String.valueOf(comments.size()));
		o.put("view_num", String.valueOf(p.views));
		o.put("img_list", imgs(p.images));
		o.put("click_List", likers(likes));
		List<Object> shown = new ArrayList<Object>();
		for (ContentStore.Comment c : comments.subList(Math.max(0, comments.size() - SHOWN), comments.size())) {
			shown.add(flatComment(c));
		}
		o.put("comment_List", shown);
		o.put("since_id", p.id);
		return o;
	}

	private JSONObject hotDynamic(ContentStore.Post p, String viewer) {
		JSONObject o = new JSONObject(true);
		o.put("did", p.id);
		o.put("img", p.images.get(0));
		o.put("width", p.width);
		o.put("height", p.height);
		o.put("title", p.content);
		o.put("nickname", nickname(p.uid));
		o.put("audit_time", p.time);
		o.put("click_num", store.likes(ContentStore.DYNAMIC, p.id).size());
		o.put("is_click", store.liked(ContentStore.DYNAMIC, p.id, viewer) ? 1 : 0);
		o.put("since_id", p.id);
		return o;
	}

	// 最近的点赞人，由新到旧
	private List<Object> likers(List<ContentStore.Like> likes) {
		List<Object> list = new ArrayList<Object>();
		for (ContentStore.Like l : likes.subList(0, Math.min(SHOWN, likes.size()))) {
			list.add(liker(l));
		}
		return list;
	}

	private static List<Object> imgs(List<String> urls) {
		List<Object> list = new ArrayList<Object>();
		for (String url : urls) {
			JSONObject o = new JSONObject();
			o.put("img", url);
			list.add(o);
		}
		return list;
	}

	// ---- 新消息 ----

	// 未读消息数和最新一条的头像；未登录（没有 uid）时为 0
	private Reply getNewMessagesNum(Request req) {
		Map<String, Object> data = new HashMap<String, Object>();
		int num = 0;
		String avatar = "";
		if (req.param("uid", null) != null) {
			Accounts.User u = req.requireSelf("uid");
			for (ContentStore.Message m : store.messages(u.id)) {
				if (!m.read) {
					avatar = num == 0 ? avatar(m.actor) : avatar;
					num++;
				}
			}
		}
		data.put("num", num);
		data.put("avatar", avatar);
		return Reply.ok(data);
	}

	// 未读的在前、各自由新到旧，每页 10 条；status "0"（进入消息页的首次加载）后全部标为已读
	private Reply getNewMessagesList(Request req) {
		Accounts.User u = req.requireSelf("uid");
		List<Object> data = new ArrayList<Object>();
		for (ContentStore.Message m : page(store.messages(u.id), req.intParam("page", 1), 10)) {
			JSONObject o = new JSONObject(true);
			o.put("avatar", avatar(m.actor));
			o.put("nickname", nickname(m.actor));
			o.put("content", m.content);
			o.put("create_time", m.time);
			o.put("type", m.kind);
			if (m.type == ContentStore.DYNAMIC) {
				ContentStore.Post p = store.post(m.oid);
				o.put("image", p == null || p.images.isEmpty() ? "" : p.images.get(0));
				o.put("dynamic_content", p == null ? "" : p.content);
			} else {
				JSONObject h = store.hotPoint(m.oid);
				o.put("image", h == null ? "" : h.getString("cover_img"));
				o.put("dynamic_content", h == null ? "" : h.getString("title"));
			}
			data.add(o);
		}
		if ("0".equals(req.param("status", null))) {
			store.markRead(u.id);
		}
		return Reply.ok(data);
	}

	private Reply clearAllMessages(Request req) {
		store.clearMessages(req.requireSelf("uid").id);
		return Reply.ok(null, "已清空");
	}

	// ---- 分享页 ----

	private Reply sharePage(Request req) {
		String path = req.path();
		String id = path.substring(path.lastIndexOf('/') + 1).replace(".html", "");
		String title;
		String body;
		if (path.toLowerCase().startsWith("/pages/hotpoint/")) {
			JSONObject h = store.hotPoint(id);
			title = h == null ? null : escape(h.getString("title"));
			body = h == null ? null : h.getString("html");
		} else {
			ContentStore.Post p = store.post(id);
			title = p == null ? null : escape(nickname(p.uid)) + "的动态";
			body = p == null ? null : "<p>" + escape(p.content) + "</p>";
			for (int i = 0; p != null && i < p.images.size(); i++) {
				String img = p.images.get(i);
				body += "<p><img style=\"max-width:100%\" src=\""
						+ escape(img.startsWith("/files/") ? req.baseUrl() + img : img) + "\"></p>";
			}
		}
		if (title == null) {
			return Reply.bytes(404, "text/plain; charset=utf-8", "not found".getBytes(StandardCharsets.UTF_8));
		}
		return Reply.html("<!DOCTYPE html><html><head><meta charset=\"utf-8\">"
				+ "<meta name=\"viewport\" content=\"width=device-width, initial-scale=1\"><title>" + title
				+ "</title></head><body><h3>" + title + "</h3>" + body + "</body></html>");
	}

	private static String escape(String s) {
		return s == null ? "" : s.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;").replace("\"", "&quot;");
	}

	// ---- 工具 ----

	/** 当前用户：有效令牌的用户，否则为参数 uid（未登录时可能为空、"0" 或 "1"） */
	private static String viewer(Request req) {
		Accounts.User u = req.user();
		return u != null ? u.id : req.param("uid", null);
	}

	private String nickname(String uid) {
		Accounts.User u = accounts.find(uid);
		return u == null ? "用户" + uid : u.nickname;
	}

	private String avatar(String uid) {
		Accounts.User u = accounts.find(uid);
		return u == null || u.avatar == null ? Accounts.DEFAULT_AVATAR : u.avatar;
	}

	private JSONArray array(String key) {
		JSONArray a = server.seed().getJSONArray(key);
		return a == null ? new JSONArray() : a;
	}

	// type：0 热点，1 动态
	private static int type(Request req) {
		String t = req.param("type", "");
		if (t.equals("0") || t.equals("1")) {
			return Integer.parseInt(t);
		}
		throw new ApiException(ApiServer.RET_FAIL, "参数错误");
	}

	// 参数 name 指的对象须存在
	private String existing(Request req, int type, String name) {
		String oid = req.need(name, "参数错误");
		if (!store.exists(type, oid)) {
			throw new ApiException(ApiServer.RET_FAIL, type == ContentStore.HOT_POINT ? "热点不存在" : "动态不存在或已删除");
		}
		return oid;
	}

	private static int limit(Request req, String name) {
		return Math.min(50, Math.max(1, req.intParam(name, 10)));
	}

	private static <T> List<T> page(List<T> list, int page, int size) {
		int from = (Math.max(1, page) - 1) * size;
		return from >= list.size() ? new ArrayList<T>() : list.subList(from, Math.min(list.size(), from + size));
	}

	/** 数字 id；为空时 0，不是数字时 -1 */
	private static long parseLong(String s) {
		if (s == null || s.trim().isEmpty() || s.equals("null")) {
			return 0;
		}
		try {
			return Long.parseLong(s.trim());
		} catch (NumberFormatException e) {
			return -1;
		}
	}

	private static Double parseDouble(String s) {
		try {
			return s == null ? null : Double.valueOf(s);
		} catch (NumberFormatException e) {
			return null;
		}
	}
}
