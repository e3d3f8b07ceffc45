package com.cysanex.bean;

/**
 * 我的评论
 */
public class MyReply {
	/** 评论对象id */
	public String o_id;
	/** 对象类型：0热点 1动态 */
	public int type;
	/** 1文字 其他为图片 */
	public int operate_type;
	public String avatar;
	public String nickname;
	public String content;
	/** 时间（秒） */
	public long create_time;
}
