package com.cysanex.bean;

/**
 * 活动分类
 */
public class ActionType extends Area {
	/** 分类图标 */
	public String img;
}
