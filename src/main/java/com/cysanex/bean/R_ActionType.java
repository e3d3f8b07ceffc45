/*
 * Reply carrying the activity categories, each an ActionType with an icon.
 */
package com.cysanex.bean;

import java.util.List;

/**
 * 活动分类返回
 */
public class R_ActionType extends BaseBean {

	public List<ActionType> data;
}
