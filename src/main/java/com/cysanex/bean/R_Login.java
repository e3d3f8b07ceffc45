/*
 * Login reply whose data is the user's UserInfo.
 */
package com.cysanex.bean;

/**
 * 登录返回
 */
public class R_Login extends BaseBean {

	public UserInfo data;
}
