/*
 * Login request that pairs a mobile number and password with a device_number.
 */
package com.cysanex.bean;

/**
 * 登录请求参数
 */
public class S_Login {
	public String mobile;
	public String pwd;
	/** 推送注册id */
	public String device_number;
}
