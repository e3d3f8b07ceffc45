/*
 * Third-party login response; its data is parsed into a UserInfo.
 */
package com.cysanex.bean;

/**
 * 第三方登录返回
 */
public class R_TopsLogin extends BaseBean {

	public UserInfo data;
}
