/*
 * Turns upload results, each normally a JSON string such as {"file":...}, into either one JSON
 * array string or a plain list of addresses. Both methods run each item through parse(), which
 * skips blank items and wraps a non-JSON item as a file entry.
 */
package com.cysanex.bean;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

import java.util.ArrayList;
import java.util.List;

/**
 * 上传图片返回：data中每一项是一个JSON字符串，如 {"file":"图片地址"}
 */
public class R_UpdateImage extends BaseBean {

	public List<String> data;

	/**
	 * 把上传结果合成一个JSON数组字符串，如 [{"file":"地址1"},{"file":"地址2"}]，
	 * 用作img_json、image、posters、image_json参数；没有图片时返回""
	 */
	public static String getJson(List<String> data) {
		if (data == null || data.isEmpty()) {
			return "";
		}
		JSONArray array = new JSONArray();
		for (String item : data) {
			JSONObject object = parse(item);
			if (object != null) {
				array.add(object);
			}
		}
		// This also returns "" when every item was null or blank, so callers never receive "[]".
		return array.isEmpty() ? "" : array.toJSONString();
	}

	/**
	 * 取出上传结果中的图片地址
	 */
	public static List<String> getImageList(List<String> data) {
		List<String> list = new ArrayList<String>();
		if (data == null) {
			return list;
		}
		for (String item : data) {
			JSONObject object = parse(item);
			// Items that parse as JSON but have no "file" key are skipped.
			if (object != null && object.getString("file") != null) {
				list.add(object.getString("file"));
			}
		}
		return list;
	}

	// 解析一项上传结果；不是JSON时当作图片地址本身
	private static JSONObject parse(String item) {
		if (item == null || item.trim().length() == 0) {
			return null;
		}
		try {
			// A plain address is not valid JSON, so it throws and falls into the catch below.
			return JSON.parseObject(item);
		} catch (Exception e) {
			JSONObject object = new JSONObject();
			object.put("file", item);
			return object;
		}
	}
}
