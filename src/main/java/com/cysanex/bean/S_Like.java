package com.cysanex.bean;

/**
 * 点赞请求参数
 */
public class S_Like {
	public String uid;
	/** 点赞对象id */
	public String o_id;
	/** 对象类型："0"热点 "1"动态 */
	public String type;
	/** 1点赞 2取消 */
	public int status;
	/** 点赞的动态（只在客户端使用） */
	public R_DynamicNewestList.Dynamic dynamic;
	/** 点赞的热门动态（只在客户端使用） */
	public R_ActionHotList.ActionHot actionHot;
}
