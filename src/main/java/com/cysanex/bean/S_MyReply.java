/*
 * Page-numbered request for one user's comments, starting at page 1.
 */
package com.cysanex.bean;

/**
 * 我的评论请求参数
 */
public class S_MyReply {
	public String uid;
	public int page = 1;
	/** 请求方向 */
	public int direct;
}
