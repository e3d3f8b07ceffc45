/*
 * Dynamic details reply: author, text, time, like flag, counters as strings, and Person lists for
 * the images and for the users who liked it.
 */
package com.cysanex.bean;

import java.util.List;

/**
 * 动态详情返回
 */
public class R_DynamicDetails extends BaseBean {

	public DynamicDetails data;

	/**
	 * 动态详情
	 */
	public static class DynamicDetails {
		public String avatar;
		public String nickname;
		public String content;
		/** 发布时间（秒） */
		public long audit_time;
		/** 当前用户是否已点赞：1是 0否 */
		public int is_click;
		public String click_num;
		public String com_num;
		public String view_num;
		/** 图片 */
		public List<Person> img_list;
		/** 点赞人 */
		public List<Person> click_List;
	}
}
