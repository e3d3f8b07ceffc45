package com.cysanex.bean;

/**
 * 热门动态列表请求参数
 */
public class S_ActionHotList {
	/** 分页游标 */
	public String since_id;
	/** 请求方向 */
	public int direct;
	public int limit = 10;
	/** 当前用户id */
	public String uid;
}
