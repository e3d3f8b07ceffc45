/*
 * Response whose data returns the new avatar and cover image addresses.
 */
package com.cysanex.bean;

/**
 * 修改头像/封面返回
 */
public class R_UserInfoEdit extends BaseBean {

	public UserImage data;

	public static class UserImage {
		public String avatar;
		public String cover_img;
	}
}
