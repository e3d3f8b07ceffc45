/*
 * Hot point details reply: HTML content, publish time, counters as strings, the like flag, and the
 * share fields.
 */
package com.cysanex.bean;

/**
 * 热点详情返回
 */
public class R_HotPointDetails extends BaseBean {

	public HotPointDetail data;

	/**
	 * 热点详情
	 */
	public static class HotPointDetail {
		public String title;
		/** 内容（HTML） */
		public String content;
		/** 发布时间（秒） */
		public long publish_time;
		public String view_num;
		public String com_num;
		public String click_num;
		/** 当前用户是否已点赞：1是 0否 */
		public int is_click;
		public String share_title;
		public String share_desc;
		public String share_img;
		public String share_url;
	}
}
