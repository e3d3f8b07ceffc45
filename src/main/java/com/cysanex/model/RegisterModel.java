/*
 * Validates a phone registration form, then posts it over HTTPS and caches the returned user data
 * on success. requestServerInfo checks the fields in a fixed order and reports only the first
 * problem through paramIllegal. Only a fully valid form shows the progress dialog and sends the
 * request. The dialog is created in the constructor and dismissed in both response handlers before
 * the context check, so it closes even when context is null.
 */
package com.cysanex.model;

import android.content.Context;

import com.cysanex.bean.BaseBean;
import com.cysanex.bean.R_Register;
import com.cysanex.bean.S_Register;
import com.cysanex.bean.UserInfo;
import com.cysanex.callback.HttpReqCallBack;
import com.cysanex.tangshanquan.R;
import com.cysanex.utils.ValidateUtil;
import com.cysanex.view.MyProgressDialog;
import com.lidroid.xutils.HttpUtils;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;

public class RegisterModel extends BaseModel {

	private HttpReqCallBack callBack;
	private Context context;
	private S_Register req_param;
	private MyProgressDialog mDialog;

	public RegisterModel(Context context, S_Register req_param) {
		this.context = context;
		this.req_param = req_param;
		mDialog = new MyProgressDialog(context, "");
	}

	@Override
	public void requestServerInfo(HttpReqCallBack callBack) {
		this.callBack = callBack;

		HttpUtils httpUtils = getHttpUtils();
		RequestParams params = getRequestParams(context, HttpRequest.HttpMethod.POST);

		// 参数完整性检测
		if (null == req_param.mobile || req_param.mobile.equals("")) {
			callBack.paramIllegal(context.getResources().getString(R.string.phone_null), null);

		} else if (!ValidateUtil.isPhone(req_param.mobile)) {
			callBack.paramIllegal(context.getResources().getString(R.string.phone_format_error), null);
		}

		else if (null == req_param.username || req_param.username.equals("")) {
			callBack.paramIllegal(context.getResources().getString(R.string.username_null), null);
		} else if (null == req_param.pwd || req_param.pwd.equals("")) {
			callBack.paramIllegal(context.getResources().getString(R.string.pwd_null), null);
		} else if (!ValidateUtil.isPwdFormat(req_param.pwd)) {
			callBack.paramIllegal(context.getResources().getString(R.string.pwd_format_error), null);
		} else if (req_param.pwd.length() > 20 || req_param.pwd.length() < 6) {
			callBack.paramIllegal(context.getResources().getString(R.string.pwd_size_error), null);

		} else if (null == req_param.pwd_again || req_param.pwd_again.equals("")
				|| !req_param.pwd_again.equals(req_param.pwd)) {
			callBack.paramIllegal(context.getResources().getString(R.string.pwd_again_null), null);
		} else {
			// The dialog is shown only once validation has passed, so every paramIllegal path
			// leaves it hidden.
			if (mDialog != null) {
				mDialog.show();
			}
			params.addBodyParameter("mobile", req_param.mobile);
			params.addBodyParameter("username", req_param.username);
			params.addBodyParameter("pwd", req_param.pwd);
			// sex and device_number are turned into strings with + "" before being added.
			params.addBodyParameter("sex", req_param.sex + "");
			params.addBodyParameter("device_number", req_param.device_number + "");
			setSign(params, HttpRequest.HttpMethod.POST, context);
			String url = "https://api.app-service.example/v1/UserInfo/AddPhoneUserInfo.json";
			httpUtils.send(HttpRequest.HttpMethod.POST, url, params, new RequestCallBack<String>() {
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

	}

	@Override
	public void handlerSuccessResponse(final ResponseInfo<String> result) {
		if (mDialog != null) {
			mDialog.dismiss();
		}
		if (null != context) {
			R_Register res_param = new R_Register();
			// Every "[]" in the raw body becomes null before parsing, so "data":[] is parsed as
			// "data":null. The replacement works on the whole text, so a "[]" inside a string
			// value is replaced too.
			res_param = (R_Register) BaseBean.jsonToObject(result.result.replaceAll("\\[\\]", "null"), res_param);
			if (!callBackSuccess(res_param, callBack, context, this)) {
				switch (res_param.ret) {
				case 200:
					// The returned data is cached through UserInfo.putAcache before onSuccess, so
					// the callback can already read it.
					UserInfo.putAcache(res_param.data, context);
					callBack.onSuccess(res_param);
					break;
				default:
					callBack.onFailure(res_param.ret, res_param.msg, null);
					break;
				}
			}

		}
	}

	@Override
	public void handlerFailResponse(HttpException error, String msg) {
		// The dialog is closed first, then a network failure is reported as code 400 with the
		// connect-failure text and an empty R_Register.
		if (mDialog != null) {
			mDialog.dismiss();
		}
		if (null != context) {
			callBack.onFailure(400, context.getString(R.string.connect_internet_fail),
					new R_Register());
		}
	}

}
