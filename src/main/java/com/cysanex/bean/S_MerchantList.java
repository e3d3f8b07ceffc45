package com.cysanex.bean;

/**
 * 商家列表请求参数
 */
public class S_MerchantList {
	/** 分类id */
	public String c_id;
	/** 纬度 */
	public String lat;
	/** 经度 */
	public String log;
	public String page_size = "10";
	public int page = 1;
	/** 请求方向 */
	public int direct;
}
