/*
 * Authorizes the user with a third-party platform through the supplied UMSocialService, then
 * fetches that platform's profile and reports it as an R_Umeng. requestServerInfo keeps the
 * callback and starts authorization for req_param.type. A completed authorization chains into
 * getPlatformInfo, which builds the bean with ret 200 and calls onSuccess. Errors, cancellation
 * and a failed or openid-less profile all go through fail, which reports code 0. No HTTP request
 * is sent, so the two base-class response handlers do nothing.
 */
package com.cysanex.model;

import android.content.Context;
import android.os.Bundle;

import com.cysanex.bean.R_Umeng;
import com.cysanex.bean.S_Umeng;
import com.cysanex.callback.HttpReqCallBack;
import com.cysanex.utils.GlobalTools;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.ResponseInfo;
import com.umeng.socialize.bean.SHARE_MEDIA;
import com.umeng.socialize.bean.StatusCode;
import com.umeng.socialize.controller.UMSocialService;
import com.umeng.socialize.controller.listener.SocializeListeners.UMAuthListener;
import com.umeng.socialize.controller.listener.SocializeListeners.UMDataListener;
import com.umeng.socialize.exception.SocializeException;

import java.util.Map;

/**
 * 第三方（QQ、微信）授权并获取用户信息，结果以 R_Umeng 回调，不访问服务器
 */
public class LoginUmengTposModel extends BaseModel {

	private Context context;
	private S_Umeng req_param;
	private UMSocialService service;
	private HttpReqCallBack callBack;

	public LoginUmengTposModel(Context context, S_Umeng req_param, UMSocialService service) {
		this.context = context;
		this.req_param = req_param;
		this.service = service;
	}

	@Override
	public void requestServerInfo(HttpReqCallBack callBack) {
		// Stored before authorization starts because the listeners below report through this field
		// later, after the call has returned.
		this.callBack = callBack;
		final SHARE_MEDIA platform = req_param.type;
		// 先授权，授权成功后再获取用户信息
		service.doOauthVerify(context, platform, new UMAuthListener() {
			@Override
			public void onStart(SHARE_MEDIA platform) {
			}

			@Override
			public void onComplete(Bundle value, SHARE_MEDIA platform) {
				// Uses the platform handed back by the listener, which shadows the final local
				// declared above.
				getPlatformInfo(platform);
			}

			@Override
			public void onError(SocializeException e, SHARE_MEDIA platform) {
				fail("授权失败！");
			}

			@Override
			public void onCancel(SHARE_MEDIA platform) {
				fail("授权取消！");
			}
		});
	}

	private void getPlatformInfo(final SHARE_MEDIA platform) {
		service.getPlatformInfo(context, platform, new UMDataListener() {
			@Override
			public void onStart() {
			}

			@Override
			public void onComplete(int status, Map<String, Object> info) {
				// The openid is the only required field; a missing nickname, avatar or gender
				// becomes an empty string through getString.
				if (status != StatusCode.ST_CODE_SUCCESSED || info == null || info.get("openid") == null) {
					fail("获取用户信息失败！");
					return;
				}
				R_Umeng res_param = new R_Umeng();
				res_param.ret = 200;
				// Only SHARE_MEDIA.QQ maps to TPOS_QQ; every other platform is reported as
				// TPOS_WEIXING.
				res_param.type = platform == SHARE_MEDIA.QQ ? GlobalTools.TPOS_QQ : GlobalTools.TPOS_WEIXING;
				res_param.openId = getString(info, "openid");
				res_param.nick = getString(info, "screen_name");
				res_param.avatar = getString(info, "profile_image_url");
				res_param.sex = getString(info, "gender");
				if (null != context) {
					callBack.onSuccess(res_param);
				}
			}
		});
	}

	private static String getString(Map<String, Object> info, String key) {
		Object value = info.get(key);
		return value == null ? "" : value.toString();
	}

	private void fail(String msg) {
		if (null != context) {
			// Every failure carries code 0 and an empty R_Umeng, so only the message tells the
			// failures apart.
			callBack.onFailure(0, msg, new R_Umeng());
		}
	}

	/**
	 * 不发网络请求，授权结果在监听中直接回调
	 */
	@Override
	public void handlerSuccessResponse(ResponseInfo<String> result) {
	}

	@Override
	public void handlerFailResponse(HttpException error, String msg) {
	}
}
