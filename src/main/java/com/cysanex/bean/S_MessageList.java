package com.cysanex.bean;

/**
 * 消息列表请求参数
 */
public class S_MessageList {
	public String uid;
	public int page = 1;
	/** "0"全部 "1"未读 */
	public String status;
	/** 请求方向 */
	public int direct;
}
