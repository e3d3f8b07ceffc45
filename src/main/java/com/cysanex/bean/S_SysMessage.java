/*
 * Page-numbered request for a user's system messages, ten per page by default.
 */
package com.cysanex.bean;

/**
 * 系统消息列表请求参数
 */
public class S_SysMessage {
	public String user_id;
	public int page = 1;
	public int limit = 10;
	/** 请求方向 */
	public int direct;
}
