package com.cysanex.bean;

/**
 * 活动列表条目
 */
public class Action {
	public String id;
	public String title;
	public String cover_img;
	/** 活动状态：1未开始 2进行中 3已结束 */
	public int act_status;
	/** 审核状态：0审核中 1已通过 2未通过 */
	public int status;
	/** 开始时间（秒） */
	public long start_time;
	/** 结束时间（秒） */
	public long end_time;
	public String view_num;
	/** 分类名称 */
	public String cname;
	/** 投票活动id，0为普通活动 */
	public int vid;
	/** 投票活动页面地址 */
	public String vote_url;
}
