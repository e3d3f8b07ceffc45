// API 替身服务器（stand-in for the app's backend, which can't be had）：帖子内容的内存存储。
// 热点来自 seed.json 的 "hot_points"（运营方可再发布新的，浏览数在内存里累加）；动态、点赞、评论、举报和新消息（别人对自己的动态、评论的点赞和回复）全部在内存里。
// 对象类型 type：0 热点，1 动态。所有方法在本对象上同步；ContentHandlers 组装回答时也持有同一把锁。
package com.cysanex.apiserver;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.WeakHashMap;

public class ContentStore {

	public static final int HOT_POINT = 0;
	public static final int DYNAMIC = 1;

	/** 动态（帖子） */
	public static class Post {
		public final String id;
		public final String uid;
		public final String cid;
		public final String tid;
		public final String content;
		/** 图片地址（本服务器的文件为 /files/<name>） */
		public final List<String> images;
		/** 第一张图片的宽、高（热门瀑布流用） */
		public final int width;
		public final int height;
		public final String address;
		public final Double lat;
		public final Double log;
		public final long time;
		int views;

		Post(String id, String uid, String cid, String tid, String content, List<String> images, int width,
				int height, String address, Double lat, Double log, long time) {
			this.id = id;
			this.uid = uid;
			this.cid = cid;
			this.tid = tid;
			this.content = content;
			this.images = images;
			this.width = width;
			this.height = height;
			this.address = address;
			this.lat = lat;
			this.log = log;
			this.time = time;
		}
	}

	/** 点赞记录，id 递增（点赞列表的游标） */
	public static class Like {
		public final long id;
		public final int type;
		public final String oid;
		public final String uid;
		public final long time;

		Like(long id, int type, String oid, String uid, long time) {
			this.id = id;
			this.type = type;
			this.oid = oid;
			this.uid = uid;
			this.time = time;
		}
	}

	/** 评论；root 为所属一级评论的 id，0 表示本身就是一级评论 */
	public static class Comment {
		public final long id;
		public final int type;
		public final String oid;
		public final String uid;
		public final long root;
		/** 被回复人，null 表示直接评论 */
		public final String atUid;
		public final String content;
		public final List<String> images;
		public final long time;

		Comment(long id, int type, String oid, String uid, long root, String atUid, String content,
				List<String> images, long time) {
			this.id = id;
			this.type = type;
			this.oid = oid;
			this.uid = uid;
			this.root = root;
			this.atUid = atUid;
			this.content = content;
			this.images = images;
			this.time = time;
		}
	}

	/** 新消息：别人赞了 owner 的动态（kind 0），或评论、回复了 owner（kind 1） */
	public static class Message {
		public final long id;
		public final String owner;
		public final String actor;
		public final int kind;
		public final int type;
		public final String oid;
		public final String content;
		public final long time;
		boolean read;

		Message(long id, String owner, String actor, int kind, int type, String oid, String content, long time) {
			this.id = id;
			this.owner = owner;
			this.actor = actor;
			this.kind = kind;
			this.type = type;
			this.oid = oid;
			this.content = content;
			this.time = time;
		}
	}

	private static final Map<ApiServer, ContentStore> STORES = new WeakHashMap<ApiServer, ContentStore>();

	private final JSONObject seed;
	private long nextId = 1;
	private int nextPostId = 1;
	/** 一级热点，按发布时间由早到晚 */
	private final List<JSONObject> hotPoints = new ArrayList<JSONObject>();
	/** 全部热点（含子热点） */
	private final Map<String, JSONObject> hotById = new HashMap<String, JSONObject>();
	private final Map<String, Integer> hotViews = new HashMap<String, Integer>();
	private final Map<String, Post> posts = new LinkedHashMap<String, Post>();
	private final List<Like> likes = new ArrayList<Like>();
	private final List<Comment> comments = new ArrayList<Comment>();
	private final List<Message> messages = new ArrayList<Message>();
	/** 举报：uid#type#oid -> 原因 id */
	private final Map<String, String> reports = new LinkedHashMap<String, String>();

	ContentStore(ApiServer server) {
		this.seed = server.seed();
		JSONArray a = seed.getJSONArray("hot_points");
		for (int i = 0; a != null && i < a.size(); i++) {
			JSONObject h = a.getJSONObject(i);
			hotPoints.add(h);
			hotById.put(h.getString("id"), h);
			JSONArray child = h.getJSONArray("child");
			for (int j = 0; child != null && j < child.size(); j++) {
				hotById.put(child.getJSONObject(j).getString("id"), child.getJSONObject(j));
			}
		}
		Collections.sort(hotPoints, new Comparator<JSONObject>() {
			@Override
			public int compare(JSONObject x, JSONObject y) {
				int c = Long.compare(x.getLongValue("publish_time"), y.getLongValue("publish_time"));
				return c != 0 ? c : Long.compare(x.getLongValue("id"), y.getLongValue("id"));
			}
		});
		synchronized (STORES) {
			STORES.put(server, this);
		}
	}

	/** 该服务器的内容存储（测试用） */
	public static ContentStore of(ApiServer server) {
		synchronized (STORES) {
			return STORES.get(server);
		}
	}

	// ---- seed 里的分类和话题 ----

	JSONObject category(String cid) {
		return find(seed.getJSONArray("dynamic_categories"), cid);
	}

	JSONObject topic(String tid) {
		return find(seed.getJSONArray("topics"), tid);
	}

	static JSONObject find(JSONArray a, String id) {
		for (int i = 0; id != null && a != null && i < a.size(); i++) {
			if (id.equals(a.getJSONObject(i).getString("id"))) {
				return a.getJSONObject(i);
			}
		}
		return null;
	}

	// ---- 热点 ----

	synchronized List<JSONObject> hotPoints() {
		return hotPoints;
	}

	synchronized JSONObject hotPoint(String id) {
		return id == null ? null : hotById.get(id);
	}

	/** 运营方现在发布一条热点（没有子热点），返回它的 id */
	public synchronized String publishHotPoint(String title, String content) {
		int n = hotById.size() + 1;
		while (hotById.containsKey(String.valueOf(n))) {
			n++;
		}
		JSONObject h = new JSONObject(true);
		h.put("id", String.valueOf(n));
		h.put("title", title);
		h.put("content", content);
		h.put("cover_img", "/files/hot1.png");
		h.put("publish_time", ApiServer.now());
		h.put("html", "<p>" + content + "</p>");
		hotPoints.add(h);
		hotById.put(h.getString("id"), h);
		return h.getString("id");
	}

	synchronized int viewHotPoint(String id) {
		Integer n = hotViews.get(id);
		n = n == null ? 1 : n + 1;
		hotViews.put(id, n);
		return n;
	}

	// ---- 动态 ----

	/** 发布动态（立即通过审核） */
	public synchronized Post addPost(String uid, String cid, String tid, String content, List<String> images,
			int width, int height, String address, Double lat, Double log) {
		Post p = new Post(String.valueOf(nextPostId++), uid, cid, tid, content, new ArrayList<String>(images), width,
				height, address, lat, log, ApiServer.now());
		posts.put(p.id, p);
		return p;
	}

	public synchronized Post post(String id) {
		return id == null ? null : posts.get(id);
	}

	/** 全部动态，由新到旧 */
	synchronized List<Post> posts() {
		List<Post> list = new ArrayList<Post>(posts.values());
		Collections.reverse(list);
		return list;
	}

	synchronized int viewPost(Post p) {
		return ++p.views;
	}

	/** 删除动态及其点赞、评论和相关消息 */
	synchronized void deletePost(Post p) {
		posts.remove(p.id);
		removeObject(likes.iterator(), DYNAMIC, p.id);
		removeObject(comments.iterator(), DYNAMIC, p.id);
		removeObject(messages.iterator(), DYNAMIC, p.id);
	}

	private static void removeObject(Iterator<?> it, int type, String oid) {
		while (it.hasNext()) {
			Object o = it.next();
			int t = o instanceof Like ? ((Like) o).type : o instanceof Comment ? ((Comment) o).type : ((Message) o).type;
			String id = o instanceof Like ? ((Like) o).oid : o instanceof Comment ? ((Comment) o).oid : ((Message) o).oid;
			if (t == type && id.equals(oid)) {
				it.remove();
			}
		}
	}

	/** 对象是否存在（热点或动态） */
	synchronized boolean exists(int type, String oid) {
		return type == HOT_POINT ? hotById.containsKey(oid) : type == DYNAMIC && posts.containsKey(oid);
	}

	// ---- 点赞 ----

	/** 点赞（like true）或取消；状态没变时返回 false。赞别人的动态给作者一条消息，取消时撤回未读的那条 */
	public synchronized boolean setLike(int type, String oid, String uid, boolean like) {
		Like old = null;
		for (Like l : likes) {
			if (l.type == type && l.oid.equals(oid) && l.uid.equals(uid)) {
				old = l;
			}
		}
		String owner = type == DYNAMIC && posts.containsKey(oid) ? posts.get(oid).uid : null;
		if (like && old == null) {
			likes.add(new Like(nextId++, type, oid, uid, ApiServer.now()));
			notify(owner, uid, 0, type, oid, "");
			return true;
		}
		if (!like && old != null) {
			likes.remove(old);
			Iterator<Message> it = messages.iterator();
			while (it.hasNext()) {
				Message m = it.next();
				if (m.kind == 0 && !m.read && m.type == type && m.oid.equals(oid) && m.actor.equals(uid)) {
					it.remove();
				}
			}
			return true;
		}
		return false;
	}

	/** 对象的点赞，由新到旧 */
	synchronized List<Like> likes(int type, String oid) {
		List<Like> list = new ArrayList<Like>();
		for (int i = likes.size() - 1; i >= 0; i--) {
			Like l = likes.get(i);
			if (l.type == type && l.oid.equals(oid)) {
				list.add(l);
			}
		}
		return list;
	}

	public synchronized boolean liked(int type, String oid, String uid) {
		for (Like l : likes) {
			if (uid != null && l.type == type && l.oid.equals(oid) && l.uid.equals(uid)) {
				return true;
			}
		}
		return false;
	}

	// ---- 评论 ----

	/**
	 * 评论（parentId 为 0）或回复 parentId 那条评论（回复挂在它的一级评论下）；
	 * 通知动态作者和被回复人（不通知自己）
	 */
	public synchronized Comment addComment(int type, String oid, String uid, long parentId, String atUid,
			String content, List<String> images) {
		long root = 0;
		if (parentId != 0) {
			Comment parent = comment(parentId);
			if (parent == null || parent.type != type || !parent.oid.equals(oid)) {
				throw new ApiException(ApiServer.RET_FAIL, "评论不存在");
			}
			root = parent.root == 0 ? parent.id : parent.root;
			if (atUid == null) {
				atUid = parent.uid;
			}
		}
		Comment c = new Comment(nextId++, type, oid, uid, root, atUid, content, new ArrayList<String>(images),
				ApiServer.now());
		comments.add(c);
		String owner = type == DYNAMIC ? posts.get(oid).uid : null;
		notify(owner, uid, 1, type, oid, content);
		if (atUid != null && !atUid.equals(owner)) {
			notify(atUid, uid, 1, type, oid, content);
		}
		return c;
	}

	synchronized Comment comment(long id) {
		for (Comment c : comments) {
			if (c.id == id) {
				return c;
			}
		}
		return null;
	}

	/** 对象的全部评论和回复，由早到晚 */
	public synchronized List<Comment> comments(int type, String oid) {
		List<Comment> list = new ArrayList<Comment>();
		for (Comment c : comments) {
			if (c.type == type && c.oid.equals(oid)) {
				list.add(c);
			}
		}
		return list;
	}

	/** 一级评论的回复，由早到晚 */
	synchronized List<Comment> replies(long root) {
		List<Comment> list = new ArrayList<Comment>();
		for (Comment c : comments) {
			if (c.root == root) {
				list.add(c);
			}
		}
		return list;
	}

	/** 别人对 uid 的评论和回复（评论 uid 的动态、回复 uid），由新到旧 */
	synchronized List<Comment> commentsTo(String uid) {
		List<Comment> list = new ArrayList<Comment>();
		for (int i = comments.size() - 1; i >= 0; i--) {
			Comment c = comments.get(i);
			boolean onMine = c.type == DYNAMIC && posts.containsKey(c.oid) && posts.get(c.oid).uid.equals(uid);
			if (!c.uid.equals(uid) && (onMine || uid.equals(c.atUid))) {
				list.add(c);
			}
		}
		return list;
	}

	// ---- 新消息 ----

	private void notify(String owner, String actor, int kind, int type, String oid, String content) {
		if (owner != null && !owner.equals(actor)) {
			messages.add(new Message(nextId++, owner, actor, kind, type, oid, content, ApiServer.now()));
		}
	}

	/** owner 的消息：未读的在前，各自由新到旧 */
	synchronized List<Message> messages(String owner) {
		List<Message> unread = new ArrayList<Message>();
		List<Message> read = new ArrayList<Message>();
		for (int i = messages.size() - 1; i >= 0; i--) {
			Message m = messages.get(i);
			if (m.owner.equals(owner)) {
				(m.read ? read : unread).add(m);
			}
		}
		unread.addAll(read);
		return unread;
	}

	synchronized void markRead(String owner) {
		for (Message m : messages) {
			if (m.owner.equals(owner)) {
				m.read = true;
			}
		}
	}

	synchronized void clearMessages(String owner) {
		Iterator<Message> it = messages.iterator();
		while (it.hasNext()) {
			if (it.next().owner.equals(owner)) {
				it.remove();
			}
		}
	}

	// ---- 举报 ----

	/** 记录举报；同一用户对同一对象只记一次，重复时返回 false */
	synchronized boolean report(String uid, String type, String oid, String rid) {
		String key = uid + "#" + type + "#" + oid;
		if (reports.containsKey(key)) {
			return false;
		}
		reports.put(key, rid);
		return true;
	}

	/** uid 对该对象举报的原因 id，没有举报过时为 null */
	public synchronized String reportOf(String uid, String type, String oid) {
		return reports.get(uid + "#" + type + "#" + oid);
	}
}
