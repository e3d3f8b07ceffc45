/*
 * Shared base for the app's HTTP request models. A subclass builds a RequestParams with
 * getRequestParams, adds its own fields, signs them with setSign, sends them through getHttpUtils,
 * and routes the outcome to its handlerSuccessResponse or handlerFailResponse. Before reading a
 * parsed reply, subclasses pass it to callBackSuccess, which may refresh the token and replay the
 * request by calling requestServerInfo again. The static region_id goes into every request built
 * here when a context is given. Token and secret are read from ACache under APP_TOKEN and
 * APP_SECRET at signing time, so each signature depends on what those entries hold then.
 */
package com.cysanex.model;

import android.content.Context;

import com.cysanex.bean.BaseBean;
import com.cysanex.bean.R_Token;
import com.cysanex.bean.UserInfo;
import com.cysanex.cache.ACache;
import com.cysanex.callback.HttpReqCallBack;
import com.cysanex.pay.weixin.MD5Util;
import com.lidroid.xutils.HttpUtils;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest.HttpMethod;

import java.util.Arrays;
import java.util.List;
import java.util.Locale;

import org.apache.http.NameValuePair;

public abstract class BaseModel {

	/**
	 * Public and not final, so any code can change it, and later requests then carry the new
	 * value.
	 */
	public static String region_id = "26";
	
	/**
	 * 缓存中登录令牌（token）的键名
	 */
	public static final String APP_TOKEN = "token";
	/**
	 * 缓存中密钥（secret）的键名
	 */
	public static final String APP_SECRET = "secret";

	public abstract void requestServerInfo(HttpReqCallBack callBack);

	public abstract void handlerSuccessResponse(ResponseInfo<String> result);

	public abstract void handlerFailResponse(HttpException error, String msg);	

	/**
	 * Does nothing here; subclasses may override it.
	 */
	public void callbackFail(BaseBean s) {

	}
	
	/**
	 * 返回码包含11000时重新获取Token，成功后重新发起请求。
	 */
	public boolean callBackSuccess(final BaseBean resBase, final HttpReqCallBack callBack, final Context context, final BaseModel model) {
		boolean handled = false;
		String errorStr = "" + resBase.ret;
		// Matches any ret whose decimal text contains 11000, for example 11000 or 110001. With a
		// null context nothing is sent and false is returned, so the caller handles the reply
		// itself.
		if (errorStr.contains("11000")) {
			if (null != context) {
				handled = true;
				HttpUtils httpUtils = getHttpUtils();
				RequestParams rParams = getRequestParams(context, HttpMethod.POST);
				rParams.addBodyParameter("user_id", UserInfo.getUser_id(context));
				setSign(rParams, HttpMethod.POST, context);// 设置接口签名
				httpUtils.send(HttpMethod.POST, "https://api.sample-town.example/v1/Token/CreateToken.json", rParams, new RequestCallBack<String>() {

					@Override
					public void onFailure(HttpException error, String msg) {
						// When the refresh request itself fails, the caller gets the original
						// reply's ret and msg, not the refresh error.
						callBack.onFailure(resBase.ret, resBase.msg, resBase);
					}

					@Override
					public void onSuccess(ResponseInfo<String> result) {
						R_Token res_param = new R_Token();
						res_param = (R_Token) BaseBean.jsonToObject(result.result, res_param);
						// 以下是成功的返回数据
						switch (res_param.ret) {
						case 200:
							// Stores the returned token data, then replays the whole request;
							// requestServerInfo rebuilds and re-signs the params from scratch.
							UserInfo.putAcache(context, res_param.data);
							model.requestServerInfo(callBack);
							break;
						default:
							callBack.onFailure(resBase.ret, resBase.msg, resBase);
							break;
						}
					}

				});
			}

		}

		return handled;
	}
        
	// 获取HttPUtils
	public HttpUtils getHttpUtils() {
		HttpUtils httpUtils = new HttpUtils();
		// 10 * 60 * 1000 = 600000, and both cache expiry settings are zero.
		httpUtils.configTimeout(10 * 60 * 1000);
		httpUtils.configCurrentHttpCacheExpiry(0);
		httpUtils.configDefaultHttpCacheExpiry(0);
		return httpUtils;

	}

	// 获取系统公共参数
	public RequestParams getRequestParams(Context context, HttpMethod method) {
		RequestParams params = new RequestParams();
		// With a null context an empty RequestParams is returned without region_id; GET and POST
		// both put region_id in the body parameters.
		if (null != context) {
			if (method.equals(HttpMethod.GET)) {
				params.addBodyParameter("region_id", region_id);
			} else if (method.equals(HttpMethod.POST)) {
				params.addBodyParameter("region_id", region_id);
			}
		}
		return params;
	}

	// 设置接口签名
	public RequestParams setSign(RequestParams params, HttpMethod method, Context context) {
		// Signing needs the cache, so a null context returns null instead of params.
		if (null == context) {
			params = null;
		} else {
			ACache aCache = ACache.get(context);
			String app_token = aCache.getAsString(APP_TOKEN);
			String secret = aCache.getAsString(APP_SECRET);
			String signStr = "";

			// A null params becomes a new empty RequestParams, which is returned without a sign.
			if (null == params) {
				params = new RequestParams();
			} else {
				List<NameValuePair> listPairs = null;
				if (method.equals(HttpMethod.GET)) {
					listPairs = params.getBodyStringParams();
				} else if (method.equals(HttpMethod.POST)) {
					listPairs = params.getBodyStringParams();
				}

				// 所有Key=value字符串升序组合
				int size = listPairs.size();
				String[] array = new String[size];
				for (int i = 0; i < size; i++) {
					NameValuePair nameValuePair = listPairs.get(i);
					String name = nameValuePair.getName();
					String value = nameValuePair.getValue();
					array[i] = name + "=" + value;

				}
				// The sort runs on the original text before each pair is lowercased, so order
				// follows Java String order, where uppercase letters come before lowercase.
				Arrays.sort(array);
				// 升序组合字符串
				for (int i = 0; i < size; i++) {
					signStr += array[i].toLowerCase() + "&";
				}

				// 生成签名
				if (null == app_token) {
					// A missing token or secret becomes an empty string, so the hashed text still
					// ends with "token=".
					app_token = "";
				}
				if (null == secret) {
					secret = "";
				}
				signStr += "token=" + app_token + secret;
				signStr = MD5Util.MD5Encode(signStr.toLowerCase(Locale.ENGLISH), "UTF-8");

				// 添加token和签名
				if (method.equals(HttpMethod.GET)) {
					// 添加登录认证公共参数
					if (null != app_token && !app_token.equals("")) {
						params.addQueryStringParameter("token", app_token);
					}

				} else if (method.equals(HttpMethod.POST)) {
					// 添加登录认证公共参数
					if (null != app_token && !app_token.equals("")) {
						params.addBodyParameter("token", app_token);
					}
				}
				// 添加签名
				params.addBodyParameter("sign", signStr);
			}
		}

		return params;
	}
}
