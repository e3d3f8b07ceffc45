/*
 * Feedback request: the sending user's id and the message text.
 */
package com.cysanex.bean;

/**
 * 意见反馈请求参数
 */
public class S_FeedBack {
	public String user_id;
	public String message;
}
