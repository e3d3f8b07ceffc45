/*
 * Request naming one hot point and the user who is asking for it.
 */
package com.cysanex.bean;

/**
 * 热点详情请求参数
 */
public class S_HotPointDetails {
	public String uid;
	/** 热点id */
	public String point_id;
}
