/*
 * Cursor-paged request for hot points, with ten items per page unless limit is changed.
 */
package com.cysanex.bean;

/**
 * 热点列表请求参数
 */
public class S_HotPointList {
	/** 请求方向 */
	public int direct;
	public int limit = 10;
	/** 分页游标 */
	public String since_id;
}
