package com.cysanex.bean;

/**
 * 评论请求参数
 */
public class S_Comment {
	public String uid;
	/** 评论对象id */
	public String o_id;
	/** 对象类型："0"热点 "1"动态 */
	public String type;
	public String content;
	/** 被回复人id */
	public String at_uid;
	/** 被回复的评论id */
	public String parent_id;
	/** 评论图片（JSON） */
	public String image;
	/** 被评论的动态（只在客户端使用） */
	public R_DynamicNewestList.Dynamic replyDynamic;
}
