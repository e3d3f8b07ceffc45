/*
 * One of the user's published dynamics; its counters arrive as strings, not numbers.
 */
package com.cysanex.bean;

/**
 * 我发布的动态
 */
public class MyPulishTopic {
	public String id;
	/** 发布时间（秒） */
	public long audit_time;
	public String hot_img;
	public String content;
	public String click_num;
	public String com_num;
}
