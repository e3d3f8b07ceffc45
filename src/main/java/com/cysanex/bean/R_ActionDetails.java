package com.cysanex.bean;

import java.util.ArrayList;
import java.util.List;

/**
 * 活动详情返回
 */
public class R_ActionDetails extends BaseBean {

	public ActionDetails data;

	/**
	 * 活动详情
	 */
	public static class ActionDetails {
		/** 发布人id */
		public String uid;
		/** 发布人头像 */
		public String uavatar;
		public String title;
		/** 主办方 */
		public String sponsor;
		/** 分类名称 */
		public String cname;
		public String mobile;
		public String address;
		/** 海报地址 */
		public ArrayList<String> posters;
		/** 活动状态：1未开始 2进行中 3已结束 */
		public int act_status;
		/** 审核状态：0审核中 1已通过 2未通过 3已删除 */
		public int status;
		/** 报名状态：-1未报名 0审核中 1已通过 2未通过 */
		public int join_status;
		/** 开始时间（秒） */
		public long start_time;
		/** 结束时间（秒） */
		public long end_time;
		public String view_num;
		/** 标签 */
		public List<String> tag;
		/** 活动形式 */
		public String type;
		public String price;
		/** 人数限制 */
		public String people_num;
		/** 已报名人数 */
		public String join_num;
		/** 报名人 */
		public List<Person> users;
		/** 纬度 */
		public double lat;
		/** 经度 */
		public double log;
		public String share_title;
		public String share_desc;
		public String share_img;
		public String share_url;
	}
}
