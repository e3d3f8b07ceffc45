/*
 * Paged comment list reply; direct is set by the client, not parsed.
 */
package com.cysanex.bean;

import java.util.List;

/**
 * 评论列表返回
 */
public class R_CommentList extends BaseBean {

	public List<Comment> data;
	/** 请求方向（客户端赋值） */
	public int direct;
}
