/*
 * Reply holding only the page address of a system article.
 */
package com.cysanex.bean;

/**
 * 系统文章（关于我们、举报须知）返回
 */
public class R_Article extends BaseBean {

	public Article data;

	public static class Article {
		/** 文章页面地址 */
		public String sys_url;
	}
}
