/*
 * Builds a Umeng share payload from a Share holder, posts it to one chosen platform and reports
 * the outcome with a toast. The controller is fetched by descriptor on each call. The title, text,
 * target URL and optional image are set on it, and then postShare runs with a listener whose
 * onComplete checks the status code.
 */
package com.cysanex.utils;

import android.app.Activity;
import android.widget.Toast;

import com.umeng.socialize.bean.SHARE_MEDIA;
import com.umeng.socialize.bean.SocializeEntity;
import com.umeng.socialize.bean.StatusCode;
import com.umeng.socialize.controller.UMServiceFactory;
import com.umeng.socialize.controller.UMSocialService;
import com.umeng.socialize.controller.listener.SocializeListeners.SnsPostListener;
import com.umeng.socialize.media.BaseShareContent;
import com.umeng.socialize.media.UMImage;

/**
 * 分享（友盟）：微信朋友圈、微信好友、新浪微博、QQ好友、QQ空间。
 */
public class ShareUtil {
	/**
	 * Passed to UMServiceFactory to get the share controller; it is a different key from the one
	 * used for login.
	 */
	public static final String DESCRIPTOR = "com.umeng.share";

	/** 分享的内容；img 为网络图片，没有时用本地图片 img_location */
	public static class Share {
		public String title;
		public String content;
		public String img;
		public String url;
		public int img_location;
	}

	public static void shareCustom(Share share, final Activity activity, SHARE_MEDIA media) {
		UMSocialService mController = UMServiceFactory.getUMSocialService(DESCRIPTOR);
		BaseShareContent shareContent = new BaseShareContent();
		shareContent.setTitle(share.title);
		shareContent.setShareContent(share.content);
		shareContent.setTargetUrl(share.url);
		// A non-empty network image URL wins. The local resource id is used only when it is
		// nonzero, and with neither, no image is attached.
		if (share.img != null && !"".equals(share.img)) {
			shareContent.setShareImage(new UMImage(activity, share.img));
		} else if (share.img_location != 0) {
			shareContent.setShareImage(new UMImage(activity, share.img_location));
		}
		mController.setShareMedia(shareContent);
		mController.postShare(activity, media, new SnsPostListener() {
			@Override
			public void onStart() {
			}

			@Override
			public void onComplete(SHARE_MEDIA platform, int eCode, SocializeEntity entity) {
				// Any code other than success, cancellation included, shows the failure toast.
				if (eCode == StatusCode.ST_CODE_SUCCESSED) {
					Toast.makeText(activity, "分享成功", Toast.LENGTH_SHORT).show();
				} else {
					Toast.makeText(activity, "分享失败", Toast.LENGTH_SHORT).show();
				}
			}
		});
	}
}
