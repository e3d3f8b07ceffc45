package com.cysanex.bean;

/**
 * 活动列表请求参数
 */
public class S_ActionList {
	/** 分类id */
	public String cid;
	public int page = 1;
	/** 请求方向 */
	public int direct;
}
