// 友盟社会化组件的替身（stand-in for Umeng social com.umeng.socialize.bean.SHARE_MEDIA），不是真正的 SDK，按应用的调用方写成。
package com.umeng.socialize.bean;

/** 应用用到的分享/登录平台。 */
public enum SHARE_MEDIA {
	WEIXIN, WEIXIN_CIRCLE, SINA, QQ, QZONE
}
