/*
 * Request to change a user's avatar or cover image through the single avatar field.
 */
package com.cysanex.bean;

/**
 * 修改头像/封面请求参数
 */
public class S_UserInfoEdit {
	/** 图片地址（修改封面时也用这个字段） */
	public String avatar;
	public String user_id;
}
