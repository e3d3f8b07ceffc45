/*
 * Parses the service-category reply, which is split into one hot entry and the general list, and
 * caches both together as one JSON object. getCache flattens the cache into a single list with hot
 * first, so the hot entry, when present, sits at index 0.
 */
package com.cysanex.bean;

import android.content.Context;

import com.alibaba.fastjson.JSON;
import com.cysanex.cache.ACache;

import java.util.ArrayList;
import java.util.List;

/**
 * 便民服务分类返回
 */
public class R_Convenience extends BaseBean {

	private static final String CACHE_KEY = "convenience_list";

	public ConvenienceList data;

	public static class ConvenienceList {
		/** 热门服务 */
		public Convenience hot;
		/** 普通分类 */
		public List<Convenience> generally;
	}

	/**
	 * 缓存便民服务分类
	 */
	public static void putCache(Context context, Convenience hot, List<Convenience> generally) {
		// Nulls are stored as given; getCache skips a null hot entry or a null general list when
		// reading.
		ConvenienceList list = new ConvenienceList();
		list.hot = hot;
		list.generally = generally;
		ACache.get(context).put(CACHE_KEY, JSON.toJSONString(list));
	}

	/**
	 * 读取缓存：热门服务在第一位，后面是普通分类；没有缓存时返回空列表
	 */
	public static List<Convenience> getCache(Context context) {
		List<Convenience> conveniences = new ArrayList<Convenience>();
		String json = ACache.get(context).getAsString(CACHE_KEY);
		try {
			ConvenienceList list = json == null ? null : JSON.parseObject(json, ConvenienceList.class);
			if (list != null) {
				if (list.hot != null) {
					conveniences.add(list.hot);
				}
				if (list.generally != null) {
					conveniences.addAll(list.generally);
				}
			}
		} catch (Exception e) {
			// 缓存损坏时当作没有缓存
		}
		return conveniences;
	}
}
