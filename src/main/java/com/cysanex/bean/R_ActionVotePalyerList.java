/*
 * Contestant list reply; direct and type are filled on the client after parsing, and each
 * contestant carries a numeric vote count and share fields.
 */
package com.cysanex.bean;

import java.util.List;

/**
 * 投票活动选手列表返回
 */
public class R_ActionVotePalyerList extends BaseBean {

	public List<VotePalyers> data;
	/** 请求方向（客户端赋值） */
	public int direct;
	/** 列表类型："time"最新 "top"排行（客户端赋值） */
	public String type;

	/**
	 * 选手
	 */
	public static class VotePalyers {
		public String id;
		/** 选手编号 */
		public String number;
		public String nickname;
		public String cover_img;
		/** 票数 */
		public int vote_num;
		public String share_title;
		public String share_desc;
		public String share_image;
		public String share_url;
	}
}
