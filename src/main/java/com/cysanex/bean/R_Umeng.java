/*
 * Carries a third-party user's profile in one common set of fields, tagged by type. The nested
 * QQBean and WXBean hold the differently named fields of each platform's own third_json profile.
 */
package com.cysanex.bean;

/**
 * 第三方授权（QQ、微信）得到的用户信息
 */
public class R_Umeng extends BaseBean {

	/** 第三方类型（GlobalTools.TPOS_QQ / TPOS_WEIXING） */
	public int type;
	public String avatar;
	public String nick;
	public String openId;
	public String sex;

	/**
	 * QQ用户信息（third_json）
	 */
	public static class QQBean {
		public String figureurl_qq_1;
		public String figureurl_qq_2;
		public String gender;
		public String nickname;
		public String openid;
	}

	/**
	 * 微信用户信息（third_json）
	 */
	public static class WXBean {
		public String headimgurl;
		public String nickname;
		public String openid;
		public String sex;
	}
}
