/*
 * Page-numbered request for one user's published posts, starting at page 1.
 */
package com.cysanex.bean;

/**
 * 我发布的动态请求参数
 */
public class S_MyPublishTopic {
	public String uid;
	public int page = 1;
	/** 请求方向 */
	public int direct;
}
