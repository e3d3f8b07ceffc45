/*
 * Merchant row; distance and count are boxed Integers, so either may be null when absent.
 */
package com.cysanex.bean;

/**
 * 商家
 */
public class Merchant {
	/** 商家id（拨打记录 s_id） */
	public String id;
	public String logo_url;
	public String service_name;
	public String address;
	public String tel;
	/** 距离（米） */
	public Integer distance;
	/** 拨打次数 */
	public Integer count;
}
