/*
 * Password-reset request: the mobile number, the SMS code and the new password typed twice.
 */
package com.cysanex.bean;

/**
 * 找回密码请求参数
 */
public class S_Forget {
	public String mobile;
	/** 短信验证码 */
	public String verifycode;
	public String pwd;
	/** 确认密码（只在本地校验） */
	public String pwd_again;
}
