/*
 * Holds a response's list of MyPulishTopic items in data, plus a direct value the client fills in.
 */
package com.cysanex.bean;

import java.util.List;

/**
 * 我发布的动态返回
 */
public class R_MyPublishTopic extends BaseBean {

	public List<MyPulishTopic> data;
	/** 请求方向（客户端赋值） */
	public int direct;
}
