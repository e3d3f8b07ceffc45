package com.cysanex.bean;

/**
 * 注册请求参数
 */
public class S_Register {
	public String mobile;
	public String username;
	public String pwd;
	/** 确认密码（只在本地校验） */
	public String pwd_again;
	/** 性别：1男 2女 */
	public int sex;
	/** 推送注册id */
	public String device_number;
}
