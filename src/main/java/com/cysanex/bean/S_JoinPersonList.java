/*
 * Paging request for an action's sign-up list, sent by ActionJoinPersonListModel.
 */
package com.cysanex.bean;

/**
 * 报名人员列表请求参数
 */
public class S_JoinPersonList {
	/** 活动id */
	public String aid;
	public int page = 1;
	/** 请求方向 */
	public int direct;
}
