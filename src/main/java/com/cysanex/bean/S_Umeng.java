package com.cysanex.bean;

import com.umeng.socialize.bean.SHARE_MEDIA;

/**
 * 第三方授权请求参数
 */
public class S_Umeng {
	/** 授权平台 */
	public SHARE_MEDIA type;
}
