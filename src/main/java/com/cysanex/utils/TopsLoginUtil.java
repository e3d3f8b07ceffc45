/*
 * Returns the Umeng social service registered under the login descriptor. The controller depends
 * only on that descriptor, not on the activity passed in.
 */
package com.cysanex.utils;

import android.app.Activity;

import com.umeng.socialize.controller.UMServiceFactory;
import com.umeng.socialize.controller.UMSocialService;

/**
 * 第三方登录（QQ、微信）用的友盟服务。
 */
public class TopsLoginUtil {
	public static final String DESCRIPTOR = "com.umeng.login";

	public static UMSocialService share(Activity activity) {
		return UMServiceFactory.getUMSocialService(DESCRIPTOR);
	}
}
