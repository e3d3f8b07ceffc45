/*
 * Parses the activity list reply and caches a list as JSON under a fixed ACache key; getCache
 * yields an empty list when nothing usable is stored.
 */
package com.cysanex.bean;

import android.content.Context;

import com.alibaba.fastjson.JSON;
import com.cysanex.cache.ACache;

import java.util.ArrayList;
import java.util.List;

/**
 * 活动列表返回
 */
public class R_ActionList extends BaseBean {

	private static final String CACHE_KEY = "action_list";

	public List<Action> data;
	/** 请求方向（客户端赋值） */
	public int direct;

	/**
	 * 缓存活动列表
	 */
	public static void putCache(Context context, List<Action> actions) {
		// A null list keeps whatever was cached before.
		if (actions == null) {
			return;
		}
		ACache.get(context).put(CACHE_KEY, JSON.toJSONString(actions));
	}

	/**
	 * 读取缓存的活动列表，没有时返回空列表
	 */
	public static List<Action> getCache(Context context) {
		String json = ACache.get(context).getAsString(CACHE_KEY);
		try {
			if (json != null) {
				List<Action> list = JSON.parseArray(json, Action.class);
				if (list != null) {
					return list;
				}
			}
		} catch (Exception e) {
			// 缓存损坏时当作没有缓存
		}
		return new ArrayList<Action>();
	}
}
