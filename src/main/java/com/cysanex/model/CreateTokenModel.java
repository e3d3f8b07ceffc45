/*
 * Posts a user id to the token creation endpoint and parses the JSON reply into an R_Token.
 * requestServerInfo must run before either handler, because it stores the callback they report to.
 * On ret 200 the token data is cached through UserInfo before success is reported.
 */
package com.cysanex.model;

import android.content.Context;

import com.cysanex.bean.BaseBean;
import com.cysanex.bean.R_Register;
import com.cysanex.bean.R_Token;
import com.cysanex.bean.UserInfo;
import com.cysanex.callback.HttpReqCallBack;
import com.cysanex.tangshanquan.R;
import com.lidroid.xutils.HttpUtils;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest.HttpMethod;

public class CreateTokenModel extends BaseModel {
	private Context context;
	private String req_param;
	private HttpReqCallBack callBack;

	public CreateTokenModel(Context context, String req_param) {
		super();
		this.context = context;
		this.req_param = req_param;
	}

	@Override
	public void requestServerInfo(HttpReqCallBack callBack) {
		this.callBack = callBack;
		HttpUtils httpUtils = getHttpUtils();
		RequestParams requestParams = getRequestParams(context, HttpMethod.POST);
		requestParams.addBodyParameter("user_id", req_param);
		setSign(requestParams, HttpMethod.POST, context);
		httpUtils.send(HttpMethod.POST, "https://api.sample-host.example/v1/Token/CreateToken.json", requestParams, new RequestCallBack<String>() {

			@Override
			public void onFailure(HttpException e, String msg) {
				handlerFailResponse(e, msg);
			}

			@Override
			public void onSuccess(ResponseInfo<String> responseInfo) {
				handlerSuccessResponse(responseInfo);
			}
		});
	}

	@Override
	public void handlerSuccessResponse(ResponseInfo<String> responseInfo) {
		if (context != null) {
			R_Token res_param = new R_Token();
			res_param = (R_Token) BaseBean.jsonToObject(responseInfo.result, res_param);
			// ret is examined only when callBackSuccess returns false; otherwise this method
			// reports nothing further.
			if(!callBackSuccess(res_param, callBack, context, this)) {
				switch (res_param.ret) {
				case 200:
					// Caching comes before onSuccess, so any work the callback starts runs after
					// the store.
					UserInfo.putAcache(context, res_param.data);
					callBack.onSuccess(res_param);
					break;
				default:
					// Any other ret, for example 401, is reported with the server's msg and a null
					// bean.
					callBack.onFailure(res_param.ret, res_param.msg, null);
					break;
				}
			}
		}
	}

	@Override
	public void handlerFailResponse(HttpException e, String msg) {
		// Transport failures always report code 400 and the connect_internet_fail text with an
		// empty R_Register; with a null context nothing is reported.
		if (context != null)
			callBack.onFailure(400
					, context.getString(R.string.connect_internet_fail)
					, new R_Register());
	}
}
