/*
 * Holds a response's list of MyReply items in data, plus a direct value the client fills in.
 */
package com.cysanex.bean;

import java.util.List;

/**
 * 我的评论返回
 */
public class R_MyReply extends BaseBean {

	public List<MyReply> data;
	/** 请求方向（客户端赋值） */
	public int direct;
}
