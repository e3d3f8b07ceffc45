/*
 * Verifies an SMS code for a mobile number. requestServerInfo checks that the number is present
 * and well formed and that the code is non-empty, shows a progress dialog, then posts mobile and
 * mobile_code signed by setSign. The reply handlers close the dialog and report to the
 * HttpReqCallBack stored by the latest requestServerInfo call. When callBackSuccess takes over for
 * a token refresh, it calls requestServerInfo again, which shows the dialog again.
 */
package com.cysanex.model;

import android.content.Context;

import com.cysanex.bean.BaseBean;
import com.cysanex.bean.R_CheckVerify;
import com.cysanex.callback.HttpReqCallBack;
import com.cysanex.tangshanquan.R;
import com.cysanex.utils.ValidateUtil;
import com.cysanex.view.MyProgressDialog;
import com.lidroid.xutils.HttpUtils;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest.HttpMethod;

/**
 * 短信验证Model
 */
public class CheckSmsCodeModel extends BaseModel {

	private Context context;
	private HttpReqCallBack callBack;
	private String verify;
	private String mobile;
	private MyProgressDialog mDialog;
	public CheckSmsCodeModel(Context context, String verify, String mobile) {
		this.context = context;
		this.verify = verify;
		this.mobile = mobile;
		mDialog = new MyProgressDialog(context, "");
	}

	// 请求数据
	@Override
	public void requestServerInfo(HttpReqCallBack callBack) {
		// Kept in a field because the asynchronous handlers need it; each call replaces it.
		this.callBack = callBack;
		HttpUtils httpUtils = getHttpUtils();
		RequestParams params = getRequestParams(context, HttpMethod.POST);
		// 检查输入合法性代码
		if (mobile != null && !mobile.equals("")) {
			if (!ValidateUtil.isPhone(mobile)) {
				callBack.paramIllegal(context.getResources().getString(R.string.phone_format_error), null);
				return;
			} 
		} else {
			callBack.paramIllegal(context.getResources().getString(R.string.phone_null), null);
			return;
		}
		if (verify != null && !verify.equals("")) {

		} else {
			callBack.paramIllegal(context.getResources().getString(R.string.verify_null), null);
			return;
		}
		if (mDialog != null) {
			mDialog.show();
		}
		// 添加请求参数代码
		params.addBodyParameter("mobile", mobile);
		params.addBodyParameter("mobile_code", verify);
		setSign(params, HttpMethod.POST, context);// 设置接口签名
		// 添加接口地址
		httpUtils.send(HttpMethod.POST, "https://api.sample-town.example/v1/MobileCode/CheckSmsCode.json", params, new RequestCallBack<String>() {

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

	// 请求成功返回数据
	@Override
	public void handlerSuccessResponse(ResponseInfo<String> result) {
		if (mDialog != null) {
			mDialog.dismiss();
		}
		if (null != context) {
			R_CheckVerify res_param = new R_CheckVerify();
			// Every empty JSON array "[]" is replaced with null before parsing, so "data":[]
			// parses as a null data field.
			res_param = (R_CheckVerify) BaseBean.jsonToObject(result.result.replaceAll("\\[\\]", "null"), res_param);
			if (!callBackSuccess(res_param, callBack, context, CheckSmsCodeModel.this)) {
				// 以下是成功的返回数据
				switch (res_param.ret) {
				case 200:
					callBack.onSuccess(res_param);
					break;
				default: {
					// Server-side errors pass null as the third argument, while network failures
					// pass an empty R_CheckVerify.
					callBack.onFailure(res_param.ret, res_param.msg, null);
				}
				}
			}
		}
	}

	// 请求失败返回错误信息
	@Override
	public void handlerFailResponse(HttpException error, String msg) {
		if (mDialog != null) {
			mDialog.dismiss();
		}
		// With a null context neither handler reports anything, though the dialog is still
		// dismissed.
		if (null != context) {
			callBack.onFailure(error.getExceptionCode(), context.getString(R.string.connect_internet_fail), new R_CheckVerify());
		}
	}
}
