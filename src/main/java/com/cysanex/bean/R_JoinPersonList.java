/*
 * Paged list of signed-up users; direct is set by the client.
 */
package com.cysanex.bean;

import java.util.List;

/**
 * 报名人员列表返回
 */
public class R_JoinPersonList extends BaseBean {

	public List<Person> data;
	/** 请求方向（客户端赋值） */
	public int direct;
}
