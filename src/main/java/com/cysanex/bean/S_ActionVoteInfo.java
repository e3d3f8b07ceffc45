/*
 * Request naming one vote action and the requesting uid.
 */
package com.cysanex.bean;

/**
 * 投票活动信息请求参数
 */
public class S_ActionVoteInfo {
	/** 活动id */
	public String aid;
	public String uid;
}
