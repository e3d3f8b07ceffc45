/*
 * Holds a response's list of SysMessage items in data, plus a direct value the client fills in.
 */
package com.cysanex.bean;

import java.util.List;

/**
 * 系统消息列表返回
 */
public class R_SysMessage extends BaseBean {

	public List<SysMessage> data;
	/** 请求方向（客户端赋值） */
	public int direct;
}
