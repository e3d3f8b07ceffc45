package com.cysanex.bean;

/**
 * 获取短信验证码请求参数
 */
public class S_GetVerify {
	public String mobile;
	/** 用途：1注册 2找回密码 3投票报名 */
	public int mark;
	/** 用户输入的验证码 */
	public String verifyCode;
}
