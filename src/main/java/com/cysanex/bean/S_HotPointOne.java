package com.cysanex.bean;

/**
 * 单条热点请求参数
 */
public class S_HotPointOne {
	/** 热点id */
	public String point_id;
}
