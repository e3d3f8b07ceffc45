/*
 * Maps fixed numeric or string codes to Chinese display labels and back; unknown codes give an
 * empty string or 0.
 */
package com.cysanex.utils;

import com.cysanex.bean.Area;

import java.util.ArrayList;
import java.util.List;

/**
 * 活动状态、活动形式、性别的编号与名称对照
 */
public class MapUtils {

	/** 活动状态 act_status：1 未开始，2 进行中，3 已结束 */
	public static String getActionStateNameById(int act_status) {
		switch (act_status) {
		case 1:
			return "未开始";
		case 2:
			return "进行中";
		case 3:
			return "已结束";
		default:
			return "";
		}
	}

	/** 活动形式 type："1" 线上，"2" 线下 */
	public static String getActionFormNameById(String type) {
		if ("1".equals(type)) {
			return "线上";
		} else if ("2".equals(type)) {
			return "线下";
		}
		return "";
	}

	/** 发布活动时可选的活动形式 */
	public static List<Area> getActionForm() {
		// A new list is built on every call, so a caller may change it without affecting others.
		List<Area> areas = new ArrayList<Area>();
		areas.add(area("1", "线上"));
		areas.add(area("2", "线下"));
		return areas;
	}

	private static Area area(String id, String name) {
		Area area = new Area();
		area.id = id;
		area.name = name;
		return area;
	}

	/** 性别：1 男，2 女 */
	public static String getSexName(int sex) {
		if (sex == 1) {
			return "男";
		} else if (sex == 2) {
			return "女";
		}
		return "";
	}

	/** 第三方返回的性别文字转编号："男" 1，"女" 2，其他 0 */
	public static int getSexID(String sex) {
		// Accepts either the label or the numeric string, so both "1" and "男" give 1; null and any
		// other value give 0.
		if ("男".equals(sex) || "1".equals(sex)) {
			return 1;
		} else if ("女".equals(sex) || "2".equals(sex)) {
			return 2;
		}
		return 0;
	}
}
