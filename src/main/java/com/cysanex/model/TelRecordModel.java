/*
 * Sends one POST carrying a single s_id value, parses the JSON reply into an R_Register and
 * reports the outcome to the caller's HttpReqCallBack. requestServerInfo stores the callback in a
 * field, builds and signs the parameters, and hands the request to HttpUtils. The library's reply
 * then reaches handlerSuccessResponse or handlerFailResponse, which both read that stored
 * callback. The progress dialog is dismissed on both paths.
 */
package com.cysanex.model;

import android.content.Context;

import com.cysanex.bean.BaseBean;
import com.cysanex.bean.R_Register;
import com.cysanex.callback.HttpReqCallBack;
import com.cysanex.tangshanquan.R;
import com.cysanex.view.MyProgressDialog;
import com.lidroid.xutils.HttpUtils;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest.HttpMethod;

public class TelRecordModel extends BaseModel {

	private Context context;
	private HttpReqCallBack callBack;
	private MyProgressDialog mDialog;
	/**
	 * Sent unchanged as the s_id body parameter.
	 */
	private String req_param;

	public TelRecordModel(Context context, String req_param) {
		this.context = context;
		this.req_param = req_param;
		mDialog = new MyProgressDialog(context, "");
	}

	@Override
	public void requestServerInfo(HttpReqCallBack callBack) {
		this.callBack = callBack;
		HttpUtils httpUtils = getHttpUtils();
		RequestParams params = getRequestParams(context, HttpMethod.POST);
		params.addBodyParameter("s_id", req_param );
		// Signing follows the last addBodyParameter call, so the parameters it receives already
		// include s_id.
		setSign(params, HttpMethod.POST, context);
		httpUtils.send(HttpMethod.POST, "https://api.service.example/v1/TelCount/UpdTel.json", params,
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
			R_Register data = new R_Register();
			R_Register resp = (R_Register) BaseBean.jsonToObject(
					responseInfo.result, data);
			// Only when callBackSuccess returns false does this method call back itself: ret 200
			// goes to onSuccess, and any other code goes to onFailure with the server's msg and no
			// response object.
			if (!callBackSuccess(resp, callBack, context, this)) {
					switch (resp.ret) {
					case 200:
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
			callBack.onFailure(400,
					context.getString(R.string.connect_internet_fail),
					new R_Register());
		}
	}

}
