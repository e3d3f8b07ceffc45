package com.cysanex.bean;

import java.io.Serializable;

/**
 * 启动广告
 */
public class Adver implements Serializable {
	private static final long serialVersionUID = 1L;

	/** 广告图片（下载后替换为本地路径） */
	public String ad_img;
	/** 开始时间（秒） */
	public long start_time;
	/** 结束时间（秒） */
	public long end_time;
	/** 跳转类型：1热点 2动态 3投票活动 4活动 5外部链接 */
	public int ad_type;
	public String detail_id;
	public String out_url;
}
