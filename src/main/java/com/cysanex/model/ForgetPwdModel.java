/*
 * Resets a forgotten password. It first validates the mobile number, verification code and new
 * password locally, then POSTs mobile, mobile_code and pwd over HTTPS with a signature. Each
 * failed check calls paramIllegal with a localized message and returns before anything is sent, so
 * at most one message is reported per call. A progress dialog is shown just before sending and
 * dismissed first thing in both result handlers. Results are parsed into R_Forget and routed to
 * the stored callback by their ret code.
 */
package com.cysanex.model;

import android.content.Context;

import com.cysanex.bean.BaseBean;
import com.cysanex.bean.R_Forget;
import com.cysanex.bean.S_Forget;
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

/**
 * 忘记密码接口
 */
public class ForgetPwdModel extends BaseModel {
	private Context context;
	private HttpReqCallBack callBack;
	private S_Forget req_param;
	/**
	 * The dialog is created once per model with the same context. It is shown only after all
	 * validation passes, so a rejected request never opens it.
	 */
	private MyProgressDialog mDialog;

	public ForgetPwdModel(Context context, S_Forget req_param) {
		this.context = context;
		this.req_param = req_param;
		mDialog = new MyProgressDialog(context);
	}
	@Override
	public void requestServerInfo(HttpReqCallBack callBack) {
		this.callBack = callBack;

		HttpUtils httpUtils = getHttpUtils();
		RequestParams params = getRequestParams(context, HttpRequest.HttpMethod.POST);
		// The checks run in a fixed order: mobile, code, password, then confirmation, and the
		// first failure wins. For example, an empty mobile together with a bad password reports
		// only the phone_null message.
		if(req_param.mobile == null || "".equals(req_param.mobile)){
			callBack.paramIllegal(context.getResources().getString(R.string.phone_null), null);
			return;
		} else if(!ValidateUtil.isPhone(req_param.mobile)){
			callBack.paramIllegal(context.getResources().getString(R.string.phone_format_error), null);
			return;
		}

		if(req_param.verifycode == null || req_param.verifycode.equals("")){
			callBack.paramIllegal(context.getResources().getString(R.string.verify_null), null);
			return;
		}
		if(req_param.pwd == null || req_param.pwd.equals("")){
			callBack.paramIllegal(context.getResources().getString(R.string.pwd_null), null);
			return;
		}
		// Format is checked before length, so a password that fails ValidateUtil.isPwdFormat
		// reports the format message even if its length is also out of range.
		if(!ValidateUtil.isPwdFormat(req_param.pwd)){
			callBack.paramIllegal(context.getResources().getString(R.string.pwd_format_error), null);
			return;
		}
		// The length must be 6 to 20 characters inclusive. A length of 5 or 21 is rejected, while
		// 6 and 20 pass.
		if(req_param.pwd.length() > 20 || req_param.pwd.length() < 6){
			callBack.paramIllegal(context.getResources().getString(R.string.pwd_size_error), null);
			return;
		}
		if(req_param.pwd_again == null || req_param.pwd_again.equals("")){
			callBack.paramIllegal(context.getResources().getString(R.string.pwd_again_null), null);
			return;
		}
		// pwd_again must equal pwd exactly. It is only compared locally and is never added to the
		// request body.
		if(!req_param.pwd_again.equals(req_param.pwd)){
			callBack.paramIllegal(context.getResources().getString(R.string.pwd_again_null), null);
			return;
		}
		params.addBodyParameter("mobile", req_param.mobile);
		params.addBodyParameter("mobile_code", req_param.verifycode);
		params.addBodyParameter("pwd", req_param.pwd);

		setSign(params, HttpRequest.HttpMethod.POST, context);
		if(mDialog != null)
			mDialog.show();
		httpUtils.send(HttpRequest.HttpMethod.POST, "https://api.server.example/v1/UserInfo/GetNewPwd.json", params, new RequestCallBack<String>() {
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
		// The dialog is dismissed before the context check, so it closes even when no callback is
		// delivered.
		if(mDialog != null)
			mDialog.dismiss();
		if (context != null) {
			R_Forget res_param = new R_Forget();
			R_Forget response = (R_Forget) BaseBean.jsonToObject(result.result, res_param);
			if (!callBackSuccess(response, callBack, context, this)) {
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
		if(mDialog != null)
			mDialog.dismiss();
		if (context != null) {
			callBack.onFailure(error.getExceptionCode(), context.getString(R.string.connect_internet_fail),
					new R_Forget());
		}
	}
}
