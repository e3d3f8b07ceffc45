// 友盟社会化组件的替身（stand-in for Umeng social com.umeng.socialize.bean.SocializeEntity），不是真正的 SDK。
package com.umeng.socialize.bean;

import com.umeng.socialize.media.BaseShareContent;

/** 一个服务描述符对应的记录：发出过几次分享、最后一次发到哪个平台、内容是什么。 */
public class SocializeEntity {
	public final String mDescriptor;
	public int shareCount;
	public SHARE_MEDIA lastPlatform;
	public BaseShareContent lastContent;

	public SocializeEntity(String descriptor) {
		this.mDescriptor = descriptor;
	}
}
