/*
 * Posts a third-party login request built from an S_TopsLogin, shows a progress dialog while it
 * runs, and turns the JSON reply into an R_TopsLogin for the caller's HttpReqCallBack.
 * requestServerInfo keeps the callback in a field that the success and failure handlers read once
 * HttpUtils answers. A second call before the reply arrives therefore replaces the callback that
 * the first reply will use. A 200 reply stores its data through UserInfo before success is
 * reported.
 */
package com.cysanex.model;

import android.content.Context;

import com.cysanex.bean.BaseBean;
import com.cysanex.bean.R_TopsLogin;
import com.cysanex.bean.S_TopsLogin;
import com.cysanex.bean.UserInfo;
import com.cysanex.callback.HttpReqCallBack;
import com.cysanex.tangshanquan.R;
import com.cysanex.view.MyProgressDialog;
import com.lidroid.xutils.HttpUtils;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest.HttpMethod;

public class TopsLoginModel extends BaseModel {

	private Context context;
	private HttpReqCallBack callBack;
	private MyProgressDialog mDialog;
	private S_TopsLogin req_param;

	public TopsLoginModel(Context context, S_TopsLogin req_param) {
		this.context = context;
		this.req_param = req_param;
		mDialog = new MyProgressDialog(context, "");
	}

	@Override
	public void requestServerInfo(HttpReqCallBack callBack) {
		this.callBack = callBack;
		HttpUtils httpUtils = getHttpUtils();
		RequestParams params = getRequestParams(context, HttpMethod.POST);
		if (mDialog != null)
			mDialog.show();
		params.addBodyParameter("device_number", req_param.device_number);
		params.addBodyParameter("third_json", req_param.third_json);
		// Concatenating with an empty string turns source_type into a String for addBodyParameter.
		params.addBodyParameter("source_type", req_param.source_type + "");
		setSign(params, HttpMethod.POST, context);
		httpUtils.send(HttpMethod.POST, "https://api.service.example/v1/UserInfo/AddThirdUserInfo.json", params,
				new RequestCallBack<String>() {
					@Override
					public void onFailure(HttpException error, String msg) {
						handlerFailResponse(error, msg);
					}

					@Override
					public void onSuccess(ResponseInfo<String> responseInfo) {
						handlerSuccessResponse(responseInfo);
					}
				});
	}

	@Override
	public void handlerSuccessResponse(ResponseInfo<String> responseInfo) {
		if (mDialog != null)
			mDialog.dismiss();
		if (context != null) {
			R_TopsLogin data = new R_TopsLogin();
			R_TopsLogin resp = (R_TopsLogin) BaseBean.jsonToObject(
					responseInfo.result, data);
			if (!callBackSuccess(resp, callBack, context, this)) {
				switch (resp.ret) {
				case 200:
					// Caching happens before onSuccess, so code run from the callback can already
					// read the stored user data.
					UserInfo.putAcache(resp.data, context);
					callBack.onSuccess(resp);
					break;
				default:
					callBack.onFailure(resp.ret, resp.msg, null);
					break;
				}
			}
		}
	}

	@Override
	public void handlerFailResponse(HttpException error, String msg) {
		if (mDialog != null)
			mDialog.dismiss();
		if (context != null) {
			// Transport failures are reported as code 400 with the localized connection-failure
			// text and an empty R_TopsLogin, unlike server-side errors, which pass null.
			callBack.onFailure(400,
					context.getString(R.string.connect_internet_fail),
					new R_TopsLogin());
		}
	}

}
