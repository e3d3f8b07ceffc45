/*
 * A like or reply notice with its sender, its time, and the dynamic's image or text.
 */
package com.cysanex.bean;

/**
 * 点赞/回复消息
 */
public class Message {
	public String avatar;
	public String nickname;
	public String content;
	/** 时间（秒） */
	public long create_time;
	/** 类型：0点赞 其他为回复 */
	public int type;
	/** 动态图片，为空时显示动态内容 */
	public String image;
	public String dynamic_content;
}
