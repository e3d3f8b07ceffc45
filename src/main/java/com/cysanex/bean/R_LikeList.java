/*
 * Paged liker list; direct is set by the client.
 */
package com.cysanex.bean;

import java.util.List;

/**
 * 点赞列表返回
 */
public class R_LikeList extends BaseBean {

	public List<Person> data;
	/** 请求方向（客户端赋值） */
	public int direct;
}
