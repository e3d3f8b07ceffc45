package com.cysanex.bean;

/**
 * 第三方登录请求参数
 */
public class S_TopsLogin {
	/** 推送注册id */
	public String device_number;
	/** 第三方类型 */
	public int source_type;
	/** 第三方用户信息（JSON） */
	public String third_json;
}
