// 友盟社会化组件的替身（stand-in for Umeng social com.umeng.socialize.media.UMImage），不是真正的 SDK。
package com.umeng.socialize.media;

import android.content.Context;

/** 分享用的图片：网络地址或本地资源 id。 */
public class UMImage {
	private final String url;
	private final int resId;

	public UMImage(Context context, String url) {
		this.url = url;
		this.resId = 0;
	}

	public UMImage(Context context, int resId) {
		this.url = null;
		this.resId = resId;
	}

	public String toUrl() {
		return url;
	}

	public int getResId() {
		return resId;
	}
}
