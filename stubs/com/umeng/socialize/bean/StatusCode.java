// 友盟社会化组件的替身（stand-in for Umeng social com.umeng.socialize.bean.StatusCode），不是真正的 SDK。
package com.umeng.socialize.bean;

public class StatusCode {
	/** 操作成功 */
	public static final int ST_CODE_SUCCESSED = 200;
}
