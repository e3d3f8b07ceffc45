/*
 * Serializable service category that nests subcategories of the same type through son.
 */
package com.cysanex.bean;

import java.io.Serializable;
import java.util.List;

/**
 * 便民服务分类
 */
public class Convenience implements Serializable {
	private static final long serialVersionUID = 1L;

	public String id;
	public String cate_name;
	/** 子分类 */
	public List<Convenience> son;
}
