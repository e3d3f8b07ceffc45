/*
 * Version-check response; its data is parsed into a Version.
 */
package com.cysanex.bean;

/**
 * 版本检查返回
 */
public class R_Version extends BaseBean {

	public Version data;
}
