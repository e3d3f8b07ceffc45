/*
 * Like reply listing the likers; status and the liked dynamic or hot dynamic are filled on the
 * client.
 */
package com.cysanex.bean;

import java.util.List;

/**
 * 点赞返回：data为点赞人列表
 */
public class R_Like extends BaseBean {

	public List<Person> data;
	/** 1点赞 2取消（客户端赋值） */
	public int status;
	/** 点赞的动态（客户端赋值） */
	public R_DynamicNewestList.Dynamic dynamic;
	/** 点赞的热门动态（客户端赋值） */
	public R_ActionHotList.ActionHot actionHot;
}
