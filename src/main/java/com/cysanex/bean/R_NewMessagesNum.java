/*
 * Response whose data carries a message count and a single avatar string.
 */
package com.cysanex.bean;

/**
 * 新消息数量返回
 */
public class R_NewMessagesNum extends BaseBean {

	public MessagesNum data;

	public static class MessagesNum {
		public int num;
		/** 最新一条消息的头像 */
		public String avatar;
	}
}
