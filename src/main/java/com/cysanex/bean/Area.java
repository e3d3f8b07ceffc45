/*
 * Base pair of an id and a display name; ActionType extends it with an icon.
 */
package com.cysanex.bean;

/**
 * 可选择的条目（id + 名称）
 */
public class Area {
	public String id;
	public String name;
}
