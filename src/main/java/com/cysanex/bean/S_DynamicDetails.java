package com.cysanex.bean;

/**
 * 动态详情请求参数
 */
public class S_DynamicDetails {
	/** 动态id */
	public String id;
	/** 当前用户id */
	public String uid;
}
