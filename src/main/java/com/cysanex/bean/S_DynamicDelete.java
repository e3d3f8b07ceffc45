package com.cysanex.bean;

/**
 * 删除动态请求参数
 */
public class S_DynamicDelete {
	/** 动态id */
	public String did;
	/** 发布人id */
	public String uid;
	/** 要删除的动态（只在客户端使用） */
	public R_DynamicNewestList.Dynamic dynamic;
}
