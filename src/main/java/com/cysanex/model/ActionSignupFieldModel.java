/*
 * Posts one action id to the sign-up field endpoint and returns the parsed R_ActionSignUpField
 * through the HttpReqCallBack saved in requestServerInfo. That method must run before the
 * handlers, which read the saved callback. Unlike the list models, no direct value is copied back.
 * After callBackSuccess returns false, ret 200 means success and every other ret is passed to
 * onFailure together with the server's msg and the parsed result.
 */
package com.cysanex.model;

import android.content.Context;

import com.cysanex.bean.BaseBean;
import com.cysanex.bean.R_ActionSignUpField;
import com.cysanex.bean.S_ActionSignUpField;
import com.cysanex.callback.HttpReqCallBack;
import com.cysanex.tangshanquan.R;
import com.lidroid.xutils.HttpUtils;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest.HttpMethod;

/**
 * 获取活动报名表单字段
 */
public class ActionSignupFieldModel extends BaseModel {

	private Context context;
	private S_ActionSignUpField req_param;
	private HttpReqCallBack callBack;

	public ActionSignupFieldModel(Context context, S_ActionSignUpField req_param) {
		this.context = context;
		this.req_param = req_param;
	}

	@Override
	public void requestServerInfo(HttpReqCallBack callBack) {
		this.callBack = callBack;
		HttpUtils httpUtils = getHttpUtils();
		RequestParams params = getRequestParams(context, HttpMethod.POST);
		// 添加请求参数代码
		params.addBodyParameter("aid", req_param.aid);
		// This signs only after aid is added, so setSign sees the complete parameter set.
		setSign(params, HttpMethod.POST, context);// 设置接口签名
		// 添加接口地址
		httpUtils.send(HttpMethod.POST, "http://api.activity-host.example/v1/Activity/GetSignupField.json", params, new RequestCallBack<String>() {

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
		// With a null context the response is dropped and no callback fires.
		if (null != context) {
			R_ActionSignUpField res_param = new R_ActionSignUpField();
			res_param = (R_ActionSignUpField) BaseBean.jsonToObject(result.result, res_param);
			// The switch on ret runs only if callBackSuccess returns false.
			if (!callBackSuccess(res_param, callBack, context, ActionSignupFieldModel.this)) {
				// 以下是成功的返回数据
				switch (res_param.ret) {
				case 200:
					callBack.onSuccess(res_param);
					break;
				default:
					callBack.onFailure(res_param.ret, res_param.msg, res_param);
					break;
				}
			}
		}
	}

	@Override
	public void handlerFailResponse(HttpException error, String msg) {
		if (null != context) {
			// A transport failure yields the exception code, a fixed connection-failure string and
			// an empty result; msg is not used.
			callBack.onFailure(error.getExceptionCode(), context.getString(R.string.connect_internet_fail), new R_ActionSignUpField());
		}
	}

}
