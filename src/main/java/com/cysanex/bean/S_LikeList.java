package com.cysanex.bean;

/**
 * 点赞列表请求参数
 */
public class S_LikeList {
	/** 点赞对象id */
	public String o_id;
	/** 对象类型："0"热点 "1"动态 */
	public String type;
	/** 请求方向 */
	public int direct;
	/** 分页游标 */
	public String since_id;
	public int limit = 10;
}
