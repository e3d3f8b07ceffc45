/*
 * Topic list reply; each topic names its category, previews images as Person entries, and keeps
 * its counters as strings.
 */
package com.cysanex.bean;

import java.util.List;

/**
 * 话题列表返回
 */
public class R_ActionTopicList extends BaseBean {

	public List<ActionTopic> data;
	/** 请求方向（客户端赋值） */
	public int direct;

	/**
	 * 话题
	 */
	public static class ActionTopic {
		public String id;
		/** 分类id */
		public String cid;
		/** 分类名称 */
		public String cname;
		public String name;
		/** 预览图片 */
		public List<Person> img;
		public String click_num;
		public String img_num;
	}
}
