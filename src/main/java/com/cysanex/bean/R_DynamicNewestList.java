/*
 * Parses the newest-dynamics reply and keeps the last stored list as JSON in ACache under a fixed
 * key. Each Dynamic nests its images, likers and comments, so a cached copy holds them too.
 * getCache returns an empty list when the entry is missing or fails to parse.
 */
package com.cysanex.bean;

import android.content.Context;

import com.alibaba.fastjson.JSON;
import com.cysanex.cache.ACache;

import java.util.ArrayList;
import java.util.List;

/**
 * 最新动态列表返回
 */
public class R_DynamicNewestList extends BaseBean {

	private static final String CACHE_KEY = "dynamic_newest_list";

	public List<Dynamic> data;
	/** 请求方向（客户端赋值） */
	public int direct;

	/**
	 * 动态
	 */
	public static class Dynamic {
		public String id;
		/** 发布人id */
		public String uid;
		public String avatar;
		public String nickname;
		/** 发布时间（秒） */
		public long audit_time;
		/** 话题名称 */
		public String tname;
		/** 分类名称 */
		public String cname;
		public String content;
		public String address;
		public String share_url;
		/** 当前用户是否已点赞：1是 0否 */
		public int is_click;
		/**
		 * click_num is an int here, while the other counters are strings.
		 */
		public int click_num;
		public String com_num;
		public String view_num;
		/** 图片 */
		public List<Person> img_list;
		/** 点赞人 */
		public List<Person> click_List;
		/** 评论 */
		public List<Comment> comment_List;
		/** 分页游标 */
		public String since_id;
	}

	/**
	 * 缓存动态列表
	 */
	public static void putCache(Context context, List<Dynamic> dynamics) {
		// Null leaves the cache as it was.
		if (dynamics == null) {
			return;
		}
		ACache.get(context).put(CACHE_KEY, JSON.toJSONString(dynamics));
	}

	/**
	 * 读取缓存的动态列表，没有时返回空列表
	 */
	public static List<Dynamic> getCache(Context context) {
		String json = ACache.get(context).getAsString(CACHE_KEY);
		try {
			if (json != null) {
				List<Dynamic> list = JSON.parseArray(json, Dynamic.class);
				if (list != null) {
					return list;
				}
			}
		} catch (Exception e) {
			// 缓存损坏时当作没有缓存
		}
		return new ArrayList<Dynamic>();
	}
}
