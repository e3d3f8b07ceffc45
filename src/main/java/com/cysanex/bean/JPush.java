/*
 * Push payload made of a top-level type and a PushDetails body carrying ids, title, link and
 * counters.
 */
package com.cysanex.bean;

/**
 * 推送附加数据
 */
public class JPush {
	public int type;
	public PushDetails detail;

	/**
	 * 推送详情（也用于分享链接跳转）
	 */
	public static class PushDetails {
		public int type;
		public int status;
		public String id;
		public String aid;
		public String title;
		public String out_url;
		public int messages_num;
		public String avatar;
	}
}
