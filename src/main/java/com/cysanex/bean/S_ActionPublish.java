package com.cysanex.bean;

import java.io.Serializable;
import java.util.List;

/**
 * 发布活动请求参数（在发布的三个页面之间传递）
 */
public class S_ActionPublish implements Serializable {
	private static final long serialVersionUID = 1L;

	public String uid;
	/** 主办方 */
	public String sponsor;
	public String title;
	/** 分类id */
	public String cid;
	/** 活动形式 */
	public String type;
	/** 联系电话 */
	public String mobile;
	/** 开始时间（毫秒） */
	public long start_time;
	/** 结束时间（毫秒） */
	public long end_time;
	/** 人数限制 */
	public String people_num;
	/** 是否收费："1"收费 "0"免费 */
	public String need_pay;
	public String price;
	/** "1"在线支付 "0"线下支付 */
	public String pay_type;
	/** 纬度 */
	public double lat;
	/** 经度 */
	public double log;
	public String address;
	/** 标签 */
	public String tags;
	/** 海报本地路径 */
	public List<String> posters;
	/** 上传后的海报（JSON） */
	public String posters_json;
	/** 活动介绍（HTML，图片为本地路径） */
	public String intro;
	/** 介绍中的本地图片 */
	public List<String> intro_img;
	/** 介绍图片上传后的地址 */
	public List<String> intro_imgw;
	/** 最终的活动介绍（HTML，图片为网络地址） */
	public String introw;
}
