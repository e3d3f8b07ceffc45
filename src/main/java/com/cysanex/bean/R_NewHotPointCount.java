/*
 * Response whose data wraps one count, read from HotPointCount.num.
 */
package com.cysanex.bean;

/**
 * 新热点数量返回
 */
public class R_NewHotPointCount extends BaseBean {

	public HotPointCount data;

	public static class HotPointCount {
		public int num;
	}
}
