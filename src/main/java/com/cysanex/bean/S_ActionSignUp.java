package com.cysanex.bean;

/**
 * 活动报名请求参数
 */
public class S_ActionSignUp {
	/** 活动id */
	public String aid;
	public String uid;
	/** 支付方式（PayType.name()） */
	public String pay_type;
	/** 报名信息（JSON） */
	public String text_json;
	/** 报名图片（JSON） */
	public String image_json;
}
