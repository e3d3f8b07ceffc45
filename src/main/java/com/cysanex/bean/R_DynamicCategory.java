/*
 * Reply listing dynamic categories with id, name and icon, as shown by DynamicCategoryAdapter.
 */
package com.cysanex.bean;

import java.util.List;

/**
 * 动态分类列表返回
 */
public class R_DynamicCategory extends BaseBean {

	public List<DynamicCategory> data;

	public static class DynamicCategory {
		public String id;
		public String name;
		/** 分类图标 */
		public String img;
	}
}
