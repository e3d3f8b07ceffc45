/*
 * Reply wrapping the launch ad, which is Serializable.
 */
package com.cysanex.bean;

/**
 * 启动广告返回
 */
public class R_Adver extends BaseBean {

	public Adver data;
}
