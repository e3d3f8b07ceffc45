/*
 * Serializable version record, returned by the version check and parsed into R_Version.data.
 */
package com.cysanex.bean;

import java.io.Serializable;

/**
 * 版本信息
 */
public class Version implements Serializable {
	private static final long serialVersionUID = 1L;

	/** 版本号（与versionCode比较） */
	public int code;
	/** 版本名称（显示用） */
	public String version_code;
	/** 下载地址 */
	public String down_url;
}
