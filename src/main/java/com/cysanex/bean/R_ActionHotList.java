/*
 * Parses the hot-dynamics reply, whose data splits into a paged list and a pinned top list, and
 * keeps a JSON copy of a list in ACache under one fixed key. putCache overwrites that copy.
 * getCache reads it back and turns a missing or unparseable entry into an empty list.
 */
package com.cysanex.bean;

import android.content.Context;

import com.alibaba.fastjson.JSON;
import com.cysanex.cache.ACache;

import java.util.ArrayList;
import java.util.List;

/**
 * 热门动态列表返回
 */
public class R_ActionHotList extends BaseBean {

	private static final String CACHE_KEY = "action_hot_list";

	public HotList data;
	/** 请求方向（客户端赋值） */
	public int direct;

	public static class HotList {
		/** 分页列表 */
		public List<ActionHot> list;
		/** 置顶列表 */
		public List<ActionHot> top;
	}

	/**
	 * 热门动态
	 */
	public static class ActionHot {
		/** 动态id */
		public String did;
		public String img;
		/** 图片宽度 */
		public int width;
		/** 图片高度 */
		public int height;
		public String title;
		public String nickname;
		/** 发布时间（秒） */
		public long audit_time;
		public int click_num;
		/** 当前用户是否已点赞：1是 0否 */
		public int is_click;
		/** 分页游标 */
		public String since_id;
	}

	/**
	 * 缓存热门动态列表
	 */
	public static void putCache(Context context, List<ActionHot> actionHots) {
		// A null list leaves the previous cache untouched rather than clearing it.
		if (actionHots == null) {
			return;
		}
		ACache.get(context).put(CACHE_KEY, JSON.toJSONString(actionHots));
	}

	/**
	 * 读取缓存的热门动态列表，没有时返回空列表
	 */
	public static List<ActionHot> getCache(Context context) {
		String json = ACache.get(context).getAsString(CACHE_KEY);
		try {
			if (json != null) {
				List<ActionHot> list = JSON.parseArray(json, ActionHot.class);
				if (list != null) {
					return list;
				}
			}
		} catch (Exception e) {
			// 缓存损坏时当作没有缓存
		}
		return new ArrayList<ActionHot>();
	}
}
