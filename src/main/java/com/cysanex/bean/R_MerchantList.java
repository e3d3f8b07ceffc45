/*
 * Paged merchant list reply; direct is set by the client.
 */
package com.cysanex.bean;

import java.util.List;

/**
 * 商家列表返回
 */
public class R_MerchantList extends BaseBean {

	public List<Merchant> data;
	/** 请求方向（客户端赋值） */
	public int direct;
}
