/*
 * Form values for signing up to a vote action. paths holds local image file paths, not uploaded
 * addresses.
 */
package com.cysanex.bean;

import java.util.List;

/**
 * 投票活动报名请求参数
 */
public class S_ActionVoteSignUp {
	/** 活动id */
	public String aid;
	public String uid;
	public String name;
	public String nickname;
	public String mobile;
	/** 短信验证码 */
	public String code;
	/** 参赛宣言 */
	public String declaration;
	/** 附加字段（JSON） */
	public String extra;
	/** 本地图片路径 */
	public List<String> paths;
}
