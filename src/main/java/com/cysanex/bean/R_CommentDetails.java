/*
 * Reply whose data is a single Comment, returned on the details page.
 */
package com.cysanex.bean;

/**
 * 详情页评论返回
 */
public class R_CommentDetails extends BaseBean {

	public Comment data;
}
