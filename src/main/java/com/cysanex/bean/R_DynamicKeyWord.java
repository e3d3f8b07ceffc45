/*
 * Reply listing a category's topic keywords as id and name pairs.
 */
package com.cysanex.bean;

import java.util.List;

/**
 * 分类下的话题（关键词）返回
 */
public class R_DynamicKeyWord extends BaseBean {

	public List<DynamicKeyWord> data;

	public static class DynamicKeyWord {
		public String id;
		public String name;
	}
}
