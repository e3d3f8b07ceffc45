/*
 * Registration response; its data is parsed into a UserInfo.
 */
package com.cysanex.bean;

/**
 * 注册返回
 */
public class R_Register extends BaseBean {

	public UserInfo data;
}
