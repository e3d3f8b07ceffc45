/*
 * Reply whose data is the activity introduction as one HTML string.
 */
package com.cysanex.bean;

/**
 * 活动介绍（HTML）返回
 */
public class R_ActionIntroduce extends BaseBean {

	public String data;
}
