package com.cysanex.bean;

/**
 * 报名字段请求参数
 */
public class S_ActionSignUpField {
	/** 活动id */
	public String aid;
}
