// 友盟社会化组件的替身（stand-in for Umeng social com.umeng.socialize.controller.UMSocialService），不是真正的 SDK，按应用的调用方写成。
// 没有 QQ/微信/微博：授权答出一个由平台和本机算出的身份（同一台设备同一平台总是同一个人，
// 不同设备不同），分享只记在 SocializeEntity 里并回答成功。回调都在主线程上。
package com.umeng.socialize.controller;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.provider.Settings;

import com.umeng.socialize.bean.SHARE_MEDIA;
import com.umeng.socialize.bean.SocializeEntity;
import com.umeng.socialize.bean.StatusCode;
import com.umeng.socialize.controller.listener.SocializeListeners.SnsPostListener;
import com.umeng.socialize.controller.listener.SocializeListeners.UMAuthListener;
import com.umeng.socialize.controller.listener.SocializeListeners.UMDataListener;
import com.umeng.socialize.media.BaseShareContent;

import java.security.MessageDigest;
import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

public class UMSocialService {
	private final SocializeEntity entity;
	private BaseShareContent shareMedia = new BaseShareContent();

	UMSocialService(String descriptor) {
		this.entity = new SocializeEntity(descriptor);
	}

	public SocializeEntity getEntity() {
		return entity;
	}

	public void setShareContent(String content) {
		shareMedia.setShareContent(content);
	}

	public void setShareMedia(BaseShareContent media) {
		this.shareMedia = media == null ? new BaseShareContent() : media;
	}

	/** 分享：记下平台和内容，回答成功。 */
	public void postShare(Context context, final SHARE_MEDIA platform, final SnsPostListener listener) {
		final BaseShareContent content = shareMedia;
		post(new Runnable() {
			@Override
			public void run() {
				if (listener != null) {
					listener.onStart();
				}
				entity.shareCount++;
				entity.lastPlatform = platform;
				entity.lastContent = content;
				if (listener != null) {
					listener.onComplete(platform, StatusCode.ST_CODE_SUCCESSED, entity);
				}
			}
		});
	}

	/** 授权：Bundle 里有 uid/openid/access_token。 */
	public void doOauthVerify(Context context, final SHARE_MEDIA platform, final UMAuthListener listener) {
		final String openid = openId(context, platform);
		post(new Runnable() {
			@Override
			public void run() {
				listener.onStart(platform);
				Bundle value = new Bundle();
				value.putString("uid", openid);
				value.putString("openid", openid);
				value.putString("access_token", md5("token|" + openid));
				listener.onComplete(value, platform);
			}
		});
	}

	/** 用户资料：openid、screen_name、profile_image_url、gender。 */
	public void getPlatformInfo(Context context, final SHARE_MEDIA platform, final UMDataListener listener) {
		final String openid = openId(context, platform);
		post(new Runnable() {
			@Override
			public void run() {
				listener.onStart();
				Map<String, Object> info = new HashMap<String, Object>();
				String name = platform == SHARE_MEDIA.QQ || platform == SHARE_MEDIA.QZONE ? "QQ用户"
						: platform == SHARE_MEDIA.SINA ? "微博用户" : "微信用户";
				info.put("openid", openid);
				info.put("screen_name", name + openid.substring(0, 6));
				// The avatar URL is always empty and the gender is fixed, while Umeng's SDK fills
				// these keys from the user's profile on the platform.
				info.put("profile_image_url", "");
				info.put("gender", "男");
				listener.onComplete(StatusCode.ST_CODE_SUCCESSED, info);
			}
		});
	}

	private static void post(Runnable r) {
		new Handler(Looper.getMainLooper()).post(r);
	}

	/** 平台 + 本机（ANDROID_ID，没有时用存下来的随机 UUID）算出的 openid。 */
	private static String openId(Context context, SHARE_MEDIA platform) {
		String device = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
		if (device == null || device.length() == 0) {
			SharedPreferences sp = context.getSharedPreferences("umeng_stand_in", Context.MODE_PRIVATE);
			device = sp.getString("device", null);
			if (device == null) {
				device = UUID.randomUUID().toString();
				sp.edit().putString("device", device).apply();
			}
		}
		return md5(platform.name() + "|" + device).toUpperCase();
	}

	private static String md5(String s) {
		try {
			byte[] hash = MessageDigest.getInstance("MD5").digest(s.getBytes("UTF-8"));
			StringBuilder sb = new StringBuilder();
			for (byte b : hash) {
				sb.append(String.format("%02x", b & 0xff));
			}
			return sb.toString();
		} catch (Exception e) {
			throw new IllegalStateException(e);
		}
	}
}
