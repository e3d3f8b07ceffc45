// API 替身服务器（stand-in for the app's backend, which can't be had）：便民服务接口。
// 分类和商家来自 seed.json 的 "service_categories"、"merchants"；拨打次数在内存里累加。
package com.cysanex.apiserver;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class ServiceHandlers {

	private final ApiServer server;
	/** 分类 id -> 上级分类 id（顶层分类为 null） */
	private final Map<String, String> parents = new HashMap<String, String>();
	/** 商家 id -> 拨打次数（初值取自 seed） */
	private final Map<String, Integer> merchantCounts = new HashMap<String, Integer>();

	public ServiceHandlers(ApiServer server) {
		this.server = server;
		JSONObject tree = server.seed().getJSONObject("service_categories");
		if (tree != null) {
			addCategory(tree.getJSONObject("hot"), null);
			JSONArray generally = tree.getJSONArray("generally");
			for (int i = 0; generally != null && i < generally.size(); i++) {
				addCategory(generally.getJSONObject(i), null);
			}
		}
		for (JSONObject m : merchants()) {
			merchantCounts.put(m.getString("id"), m.getIntValue("count"));
		}
		server.route("/v1/ServiceCategory/getCategory.json", this::getCategory);
		server.route("/v1/ServiceCategory/getServiceDetail.json", this::getServiceDetail);
		server.route("/v1/TelCount/UpdTel.json", this::updTel);
	}

	private void addCategory(JSONObject c, String parent) {
		if (c == null) {
			return;
		}
		parents.put(c.getString("id"), parent);
		JSONArray son = c.getJSONArray("son");
		for (int i = 0; son != null && i < son.size(); i++) {
			addCategory(son.getJSONObject(i), c.getString("id"));
		}
	}

	private List<JSONObject> merchants() {
		List<JSONObject> list = new ArrayList<JSONObject>();
		JSONArray a = server.seed().getJSONArray("merchants");
		for (int i = 0; a != null && i < a.size(); i++) {
			list.add(a.getJSONObject(i));
		}
		return list;
	}

	// 分类树：热门服务 hot 和普通分类 generally；各地区用同一棵树
	private Reply getCategory(Request req) {
		JSONObject tree = server.seed().getJSONObject("service_categories");
		Map<String, Object> data = new LinkedHashMap<String, Object>();
		data.put("hot", tree == null ? null : tree.get("hot"));
		data.put("generally", tree == null || tree.get("generally") == null ? new JSONArray() : tree.get("generally"));
		return Reply.ok(data);
	}

	// 分类 c_id（及其子分类）的商家，按与 (lat, log) 的距离由近到远，按 page / page_size 分页；
	// 没有定位（0,0 或无效）时距离为 -1（客户端不显示），保持原顺序
	private Reply getServiceDetail(Request req) {
		final String cid = req.need("c_id", "分类为空");
		if (!parents.containsKey(cid)) {
			return Reply.fail(ApiServer.RET_FAIL, "分类不存在");
		}
		double lat = parseDouble(req.param("lat", "0"));
		double lng = parseDouble(req.param("log", "0"));
		boolean located = !Double.isNaN(lat) && !Double.isNaN(lng) && (lat != 0 || lng != 0)
				&& Math.abs(lat) <= 90 && Math.abs(lng) <= 180;
		int page = Math.max(1, req.intParam("page", 1));
		int size = Math.min(50, Math.max(1, req.intParam("page_size", 10)));

		List<Map<String, Object>> rows = new ArrayList<Map<String, Object>>();
		for (JSONObject m : merchants()) {
			if (!inCategory(m.getString("c_id"), cid)) {
				continue;
			}
			Map<String, Object> row = new LinkedHashMap<String, Object>();
			row.put("id", m.getString("id"));
			row.put("logo_url", m.getString("logo_url"));
			row.put("service_name", m.getString("service_name"));
			row.put("address", m.getString("address"));
			row.put("tel", m.getString("tel"));
			row.put("distance", located ? distance(lat, lng, m.getDoubleValue("lat"), m.getDoubleValue("lng")) : -1);
			synchronized (this) {
				row.put("count", merchantCounts.get(m.getString("id")));
			}
			rows.add(row);
		}
		if (located) {
			Collections.sort(rows, new Comparator<Map<String, Object>>() {
				@Override
				public int compare(Map<String, Object> a, Map<String, Object> b) {
					return Integer.compare((Integer) a.get("distance"), (Integer) b.get("distance"));
				}
			});
		}
		int from = (page - 1) * size;
		List<Map<String, Object>> data = from >= rows.size() ? new ArrayList<Map<String, Object>>()
				: rows.subList(from, Math.min(rows.size(), from + size));
		return Reply.ok(data);
	}

	private boolean inCategory(String merchantCid, String cid) {
		for (String c = merchantCid; c != null; c = parents.get(c)) {
			if (c.equals(cid)) {
				return true;
			}
		}
		return false;
	}

	// 记一次拨打：s_id 为商家 id，回答新的次数
	private Reply updTel(Request req) {
		String sid = req.need("s_id", "参数错误");
		int count;
		synchronized (this) {
			if (!merchantCounts.containsKey(sid)) {
				return Reply.fail(ApiServer.RET_FAIL, "商家不存在");
			}
			count = merchantCounts.get(sid) + 1;
			merchantCounts.put(sid, count);
		}
		Map<String, Object> data = new LinkedHashMap<String, Object>();
		data.put("s_id", sid);
		data.put("count", count);
		return Reply.ok(data);
	}

	private static double parseDouble(String s) {
		try {
			return Double.parseDouble(s);
		} catch (NumberFormatException e) {
			return Double.NaN;
		}
	}

	/** 两点间的球面距离（米，四舍五入） */
	static int distance(double lat1, double lng1, double lat2, double lng2) {
		double r = 6371000;
		double p1 = Math.toRadians(lat1);
		double p2 = Math.toRadians(lat2);
		double dp = p2 - p1;
		double dl = Math.toRadians(lng2 - lng1);
		double h = Math.sin(dp / 2) * Math.sin(dp / 2) + Math.cos(p1) * Math.cos(p2) * Math.sin(dl / 2) * Math.sin(dl / 2);
		return (int) Math.round(2 * r * Math.asin(Math.min(1, Math.sqrt(h))));
	}
}
