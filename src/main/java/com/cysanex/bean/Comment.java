/*
 * Holds one comment with its author, optional images as Person entries, and a nested list of
 * replies, each reduced to a nickname and content.
 */
package com.cysanex.bean;

import java.util.List;

/**
 * 评论
 */
public class Comment {
	public String id;
	public String uid;
	public String nickname;
	public String avatar;
	public String content;
	/** 评论时间（秒） */
	public long create_time;
	/** 评论图片 */
	public List<Person> image;
	/** 回复列表 */
	public List<CommentChild> child;
	/** 被回复人的昵称，为空表示直接评论 */
	public String at_nickname;

	/**
	 * 评论下的回复
	 */
	public static class CommentChild {
		public String nickname;
		public String content;
	}
}
