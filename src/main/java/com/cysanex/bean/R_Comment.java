/*
 * Reply carrying the updated dynamic, beside the client-set commented dynamic.
 */
package com.cysanex.bean;

/**
 * 动态列表中评论返回：data为更新后的动态
 */
public class R_Comment extends BaseBean {

	public R_DynamicNewestList.Dynamic data;
	/** 被评论的动态（客户端赋值） */
	public R_DynamicNewestList.Dynamic dynamic;
}
