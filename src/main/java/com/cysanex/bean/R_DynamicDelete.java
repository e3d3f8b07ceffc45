package com.cysanex.bean;

/**
 * 删除动态返回
 */
public class R_DynamicDelete extends BaseBean {

	/** 被删除的动态（客户端赋值） */
	public R_DynamicNewestList.Dynamic dynamic;
}
