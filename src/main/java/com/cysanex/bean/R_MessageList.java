/*
 * Paged like and reply notices; direct is set by the client.
 */
package com.cysanex.bean;

import java.util.List;

/**
 * 消息列表返回
 */
public class R_MessageList extends BaseBean {

	public List<Message> data;
	/** 请求方向（客户端赋值） */
	public int direct;
}
