/*
 * Posts an action sign-up (action id, uid, pay type, text JSON and image JSON) to the sign-up
 * endpoint. It reports through the HttpReqCallBack that requestServerInfo stores, so that method
 * must be called first. The response is parsed into R_ActionSignup. If callBackSuccess returns
 * false, ret 200 goes to onSuccess and any other ret goes to onFailure with the server's msg and
 * the parsed object.
 */
package com.cysanex.model;

import android.content.Context;

import com.cysanex.bean.BaseBean;
import com.cysanex.bean.R_ActionSignup;
import com.cysanex.bean.S_ActionSignUp;
import com.cysanex.callback.HttpReqCallBack;
import com.cysanex.tangshanquan.R;
import com.lidroid.xutils.HttpUtils;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest.HttpMethod;

/**
 * 活动报名（需要支付时返回订单信息）
 */
public class ActionSignupModel extends BaseModel {

	private Context context;
	private S_ActionSignUp req_param;
	private HttpReqCallBack callBack;

	public ActionSignupModel(Context context, S_ActionSignUp req_param) {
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
		params.addBodyParameter("uid", req_param.uid);
		params.addBodyParameter("pay_type", req_param.pay_type);
		params.addBodyParameter("text_json", req_param.text_json);
		// A null image_json is sent as "" so the field is present even when no image was uploaded.
		params.addBodyParameter("image_json", req_param.image_json == null ? "" : req_param.image_json);
		// This signs after the five body parameters are added, so setSign receives them all.
		setSign(params, HttpMethod.POST, context);// 设置接口签名
		// 添加接口地址
		httpUtils.send(HttpMethod.POST, "http://api.activity-host.example/v1/Activity/Signup.json", params, new RequestCallBack<String>() {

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
		// With a null context nothing is parsed and no callback fires.
		if (null != context) {
			R_ActionSignup res_param = new R_ActionSignup();
			res_param = (R_ActionSignup) BaseBean.jsonToObject(result.result, res_param);
			// The ret switch below runs only when callBackSuccess returns false.
			if (!callBackSuccess(res_param, callBack, context, ActionSignupModel.this)) {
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
			// A network failure passes the exception code, a fixed connection-failure string and
			// an empty R_ActionSignup, and drops msg.
			callBack.onFailure(error.getExceptionCode(), context.getString(R.string.connect_internet_fail), new R_ActionSignup());
		}
	}

}
