package com.cysanex.bean;

/**
 * 投票活动选手列表请求参数
 */
public class S_ActionVotePalyerList {
	/** 活动id */
	public String aid;
	/** 设备号 */
	public String device_number;
	/** 搜索关键词 */
	public String keyword;
	/** 请求方向 */
	public int direct;
	public int page = 1;
	/** "最新"页的页码 */
	public int newpage = 1;
	/** "排行"页的页码 */
	public int rankpage = 1;
	/** "time"最新 "top"排行 */
	public String type;
}
