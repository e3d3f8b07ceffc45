/*
 * Vote activity summary reply: title, rule and prize page addresses, poster images read from
 * Person.path, counters as strings, and the share fields.
 */
package com.cysanex.bean;

import java.util.List;

/**
 * 投票活动信息返回
 */
public class R_ActionVoteInfo extends BaseBean {

	public ActionVoteInfo data;

	/**
	 * 投票活动信息
	 */
	public static class ActionVoteInfo {
		public String title;
		/** 规则页面地址 */
		public String rule_url;
		/** 奖品页面地址 */
		public String prize_url;
		/** 海报（Person.path） */
		public List<Person> posters;
		/** 参赛人数 */
		public String join_num;
		/** 投票数 */
		public String vote_num;
		/** 访问量 */
		public String view_num;
		public String share_title;
		public String share_desc;
		public String share_image;
		public String share_url;
	}
}
