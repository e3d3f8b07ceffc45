/*
 * Parses the hot point list reply and caches a list as JSON under a fixed ACache key. A HotPoint
 * may hold child hot points of the same group, which are serialized with it. getCache returns an
 * empty list for a missing or bad entry.
 */
package com.cysanex.bean;

import android.content.Context;

import com.alibaba.fastjson.JSON;
import com.cysanex.cache.ACache;

import java.util.ArrayList;
import java.util.List;

/**
 * 热点列表返回
 */
public class R_HotPointList extends BaseBean {

	private static final String CACHE_KEY = "hot_point_list";

	public List<HotPoint> data;
	/** 请求方向（客户端赋值） */
	public int direct;

	/**
	 * 热点
	 */
	public static class HotPoint {
		public String id;
		/** 分页游标 */
		public String sinceid;
		public String title;
		public String content;
		public String cover_img;
		/** 发布时间（秒） */
		public long publish_time;
		/** 同一组的子热点 */
		public List<HotPoint> child;
	}

	/**
	 * 缓存热点列表
	 */
	public static void putCache(Context context, List<HotPoint> hotPoints) {
		// A null list leaves the old cache in place.
		if (hotPoints == null) {
			return;
		}
		ACache.get(context).put(CACHE_KEY, JSON.toJSONString(hotPoints));
	}

	/**
	 * 读取缓存的热点列表，没有时返回空列表
	 */
	public static List<HotPoint> getCache(Context context) {
		String json = ACache.get(context).getAsString(CACHE_KEY);
		try {
			if (json != null) {
				List<HotPoint> list = JSON.parseArray(json, HotPoint.class);
				if (list != null) {
					return list;
				}
			}
		} catch (Exception e) {
			// 缓存损坏时当作没有缓存
		}
		return new ArrayList<HotPoint>();
	}
}
