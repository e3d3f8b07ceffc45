package com.cysanex.bean;

/**
 * 活动介绍请求参数
 */
public class S_ActionIntroduce {
	/** 活动id */
	public String aid;
}
