package com.cysanex.bean;

/**
 * 我的活动请求参数
 */
public class S_MyAction {
	public String uid;
	/** 1我发布的 2我参加的 */
	public int type;
	public int page = 1;
	/** 请求方向 */
	public int direct;
}
