package com.cysanex.bean;

/**
 * 最新动态列表请求参数
 */
public class S_DynamicNewestList {
	/** 分页游标 */
	public String since_id;
	/** 请求方向 */
	public int direct;
	public int limit = 10;
	/** 分类id */
	public String cid;
	/** 话题id */
	public String tid;
	/** 当前用户id */
	public String uid;
}
