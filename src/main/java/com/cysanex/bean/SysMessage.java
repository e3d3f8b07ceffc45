/*
 * One system-message entry. It is Serializable with a fixed version id, so class changes do not
 * alter its serialized identity.
 */
package com.cysanex.bean;

import java.io.Serializable;

/**
 * 系统消息
 */
public class SysMessage implements Serializable {
	private static final long serialVersionUID = 1L;

	/** 类型：2图文 其他为文字 */
	public int type;
	/** 时间（秒） */
	public long create_time;
	public String cover_logo;
	public String title;
	public String content;
	public String editor_logo;
}
