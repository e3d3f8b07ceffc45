/*
 * Asks the server to send an SMS verification code to a mobile number by POSTing mobile and mark
 * with a signature after local validation. A null or empty mobile is reported through onFailure
 * with code -1, while a malformed one goes through paramIllegal, and both return before sending.
 * Each network result is logged and routed to the handlers, which parse into R_GetVerify and
 * report through the stored callback. Failures here pass null as the response object.
 */
package com.cysanex.model;

import android.content.Context;
import android.util.Log;

import com.cysanex.bean.R_GetVerify;
import com.cysanex.bean.S_GetVerify;
import com.cysanex.callback.HttpReqCallBack;
import com.cysanex.tangshanquan.R;
import com.cysanex.utils.ValidateUtil;
import com.lidroid.xutils.HttpUtils;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;

/**
 * 获取验证码接口
 */
public class GetVerifyModel extends BaseModel {

	private Context context;
	private HttpReqCallBack callBack;
	private S_GetVerify s_GetVerify;

	public GetVerifyModel(Context context, S_GetVerify s_GetVerify) {
		this.context = context;
		this.s_GetVerify = s_GetVerify;
	}

	@Override
	public void requestServerInfo(HttpReqCallBack callBack) {
		this.callBack = callBack;

		HttpUtils httpUtils = getHttpUtils();
		RequestParams params = getRequestParams(context, HttpRequest.HttpMethod.POST);

		// The empty-mobile case uses onFailure with -1 rather than paramIllegal, so the caller
		// sees it on its failure path. A malformed number instead reaches paramIllegal.
		if(s_GetVerify.mobile == null || "".equals(s_GetVerify.mobile)) {
			callBack.onFailure(-1,
					context.getResources().getString(R.string.phone_null), null);
			return;
		} else if(!ValidateUtil.isPhone(s_GetVerify.mobile)) {
			callBack.paramIllegal(context.getResources().getString(R.string.phone_format_error), null);
			return;
		}

		params.addBodyParameter("mobile", s_GetVerify.mobile);
		params.addBodyParameter("mark", "" + s_GetVerify.mark);

		setSign(params, HttpRequest.HttpMethod.POST, context);

		httpUtils.send(HttpRequest.HttpMethod.POST, "https://api.server.example/v1/MobileCode/getSmsCode.json", params, new RequestCallBack<String>() {
			@Override
			public void onFailure(HttpException error, String msg) {
				handlerFailResponse(error, msg);
				// Logging runs after the handler, so the callback has already fired when the
				// message is logged.
				Log.e("fail", msg);
			}

			@Override
			public void onSuccess(ResponseInfo<String> result) {
				handlerSuccessResponse(result);
				Log.e("success",result.toString());
			}
		});

	}

	@Override
	public void handlerSuccessResponse(ResponseInfo<String> result) {
		if (context != null) {
			// The replacement works on the raw body text, so every literal [] changes, even one
			// inside a string value. For example, {"data":[]} becomes {"data":null} before
			// parsing.
			R_GetVerify res_param = new R_GetVerify();
			// empty JSON arrays are parsed as null
			R_GetVerify response = (R_GetVerify) R_GetVerify.jsonToObject(result.result.replaceAll("\\[\\]", "null"),
					res_param);
			if(!callBackSuccess(response, callBack, context, this)) {
				switch (response.ret) {
					case 200:
						callBack.onSuccess(response);
						break;
					default:
						// Codes other than 200 report the server msg with a null response object,
						// so receivers must not read fields from it.
						callBack.onFailure(response.ret, response.msg, null);
						break;
				}
			}
		}
	}

	@Override
	public void handlerFailResponse(HttpException error, String msg) {
		if (context != null) {
			callBack.onFailure(error.getExceptionCode(), context.getResources().getString(R.string.connect_internet_fail),
					null);
		}
	}
}
