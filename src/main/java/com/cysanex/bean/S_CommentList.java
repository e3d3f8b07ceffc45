package com.cysanex.bean;

/**
 * 评论列表请求参数
 */
public class S_CommentList {
	/** 评论对象id */
	public String o_id;
	/** 对象类型："0"热点 "1"动态 */
	public String type;
	public int page = 1;
	/** 请求方向 */
	public int direct;
	/** 分页游标（未发送） */
	public String since_id;
}
