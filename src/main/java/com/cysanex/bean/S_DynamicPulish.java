package com.cysanex.bean;

/**
 * 发布动态请求参数
 */
public class S_DynamicPulish {
	/** 分类id */
	public String cid;
	/** 话题id */
	public String tid;
	public String uid;
	public String content;
	/** 图片（JSON） */
	public String img_json;
	public String address;
	/** 纬度 */
	public double lat;
	/** 经度 */
	public double log;
}
