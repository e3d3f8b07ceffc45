package com.cysanex.bean;

/**
 * 选手详情请求参数
 */
public class S_ActionVotePalyerDetails {
	/** 活动id */
	public String aid;
	/** 选手id */
	public String id;
}
