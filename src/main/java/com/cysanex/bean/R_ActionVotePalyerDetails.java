/*
 * Reply for one vote contestant: identity, declaration, rank and vote count as strings, images
 * read from Person.file, and share fields.
 */
package com.cysanex.bean;

import java.util.List;

/**
 * 投票活动选手详情返回
 */
public class R_ActionVotePalyerDetails extends BaseBean {

	public ActionVotePalyerDetails data;

	/**
	 * 选手详情
	 */
	public static class ActionVotePalyerDetails {
		public String avatar;
		public String name;
		public String nickname;
		/** 参赛宣言 */
		public String declaration;
		/** 排名 */
		public String top_num;
		/** 票数 */
		public String vote_num;
		/** 图片（Person.file） */
		public List<Person> images;
		public String share_title;
		public String share_desc;
		public String share_image;
		public String share_url;
	}
}
