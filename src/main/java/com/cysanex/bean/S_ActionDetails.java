/*
 * Request for one action's details: the action id and the requesting uid.
 */
package com.cysanex.bean;

/**
 * 活动详情请求参数
 */
public class S_ActionDetails {
	/** 活动id */
	public String aid;
	public String uid;
}
