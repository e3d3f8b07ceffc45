/*
 * Paging request for the topic list; page starts at 1.
 */
package com.cysanex.bean;

/**
 * 话题列表请求参数
 */
public class S_ActionTopictList {
	public int page = 1;
	/** 请求方向 */
	public int direct;
}
