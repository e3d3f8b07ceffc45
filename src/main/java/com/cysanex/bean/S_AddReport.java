package com.cysanex.bean;

/**
 * 举报请求参数
 */
public class S_AddReport {
	/** 举报对象id */
	public String oid;
	/** 举报原因id */
	public String rid;
	/** "0"动态 "1"评论 */
	public String type;
	public String uid;
}
