package com.cysanex.bean;

/**
 * 通用的人员/图片条目：点赞人、报名人、动态图片等
 */
public class Person {
	public String id;
	public String uid;
	public String avatar;
	public String nickname;
	/** 性别：1男 2女 */
	public int sex;
	/** 点赞时间（秒） */
	public long create_time;
	/** 报名审核时间（秒） */
	public long audit_time;
	/** 图片地址 */
	public String img;
	/** 投票活动海报地址 */
	public String path;
	/** 选手图片地址 */
	public String file;
}
