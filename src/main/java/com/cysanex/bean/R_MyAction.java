/*
 * Holds a response's list of Action items in data, plus a direct value the client fills in.
 */
package com.cysanex.bean;

import java.util.List;

/**
 * 我的活动返回
 */
public class R_MyAction extends BaseBean {

	public List<Action> data;
	/** 请求方向（客户端赋值） */
	public int direct;
}
