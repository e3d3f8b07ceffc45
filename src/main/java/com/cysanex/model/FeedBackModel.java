/*
 * Submits a user's feedback message by POST and reports the parsed R_FeedBack to the caller's
 * HttpReqCallBack. requestServerInfo stores the callback and rejects a null or empty message
 * through paramIllegal without any network call. Otherwise it sends user_id and message with a
 * signature. The asynchronous result goes to handlerSuccessResponse or handlerFailResponse, and
 * both of them report nothing when context is null.
 */
package com.cysanex.model;

import android.content.Context;

import com.cysanex.bean.BaseBean;
import com.cysanex.bean.R_FeedBack;
import com.cysanex.bean.S_FeedBack;
import com.cysanex.callback.HttpReqCallBack;
import com.cysanex.tangshanquan.R;
import com.lidroid.xutils.HttpUtils;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;

/**
 * 意见反馈接口
 */
public class FeedBackModel extends BaseModel {

	private Context context;
	private HttpReqCallBack callBack;
	private S_FeedBack req_param;

	public FeedBackModel(Context context, S_FeedBack req_param) {
		this.context = context;
		this.req_param = req_param;
	}
	@Override
	public void requestServerInfo(HttpReqCallBack callBack) {
		this.callBack = callBack;
		HttpUtils httpUtils = getHttpUtils();
		RequestParams params = getRequestParams(context, HttpRequest.HttpMethod.POST);
		// This check runs after the params object is built but before any parameter is added, so
		// an empty message returns early and nothing is sent.
		if(req_param.message == null || req_param.message.equals("")) {
			callBack.paramIllegal(context.getResources().getString(R.string.feedback_null), null);
			return;
		}
		params.addBodyParameter("user_id", req_param.user_id);
		params.addBodyParameter("message", req_param.message);
		// setSign comes after both body parameters so that the signature covers them.
		setSign(params, HttpRequest.HttpMethod.POST, context);

		httpUtils.send(HttpRequest.HttpMethod.POST, "http://api.server.example/v1/Advise/addAdvise.json", params, new RequestCallBack<String>() {
			@Override
			public void onFailure(HttpException error, String msg) {
				handlerFailResponse(error, msg);
			}

			@Override
			public void onSuccess(ResponseInfo<String> result) {
				handlerSuccessResponse(result);
			}
		});
	}

	@Override
	public void handlerSuccessResponse(ResponseInfo<String> result) {
		if(context != null){
			R_FeedBack res_param = new R_FeedBack();
			R_FeedBack response = (R_FeedBack) BaseBean.jsonToObject(result.result, res_param);
			// If callBackSuccess returns true, nothing more is reported here. Otherwise ret 200
			// maps to onSuccess, and any other ret maps to onFailure with the server msg and the
			// parsed object.
			if(!callBackSuccess(response, callBack, context, this)) {
				switch (response.ret) {
				case 200:
					callBack.onSuccess(response);
					break;
				default:
					callBack.onFailure(response.ret, response.msg, response);
					break;
				}
			}
		}
	}

	@Override
	public void handlerFailResponse(HttpException error, String msg) {
		if(context != null) {
			// A transport failure passes the exception code, a localized connection-failure string
			// and a fresh, empty R_FeedBack.
			callBack.onFailure(error.getExceptionCode(), context.getString(R.string.connect_internet_fail), new R_FeedBack());
		}
	}
}
