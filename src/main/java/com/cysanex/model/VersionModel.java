/*
 * Asks the server for version information with a fixed type of 2 and returns a parsed R_Version to
 * the caller's HttpReqCallBack. No progress dialog is involved, so this class shows no UI while
 * the check runs. The callback is kept in a field for the handlers that HttpUtils triggers once
 * the request completes.
 */
package com.cysanex.model;

import android.content.Context;

import com.cysanex.bean.BaseBean;
import com.cysanex.bean.R_Version;
import com.cysanex.callback.HttpReqCallBack;
import com.cysanex.tangshanquan.R;
import com.lidroid.xutils.HttpUtils;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest.HttpMethod;

public class VersionModel extends BaseModel {

	private Context context;
	private HttpReqCallBack callBack;

	public VersionModel(Context context) {
		this.context = context;
	}

	@Override
	public void requestServerInfo(HttpReqCallBack callBack) {
		this.callBack = callBack;
		HttpUtils httpUtils = getHttpUtils();
		RequestParams params = getRequestParams(context, HttpMethod.POST);
		// The type value is constant, and this model takes no request object.
		params.addBodyParameter("type", "2");
		setSign(params, HttpMethod.POST, context);
		httpUtils.send(HttpMethod.POST, "https://api.service.example/v1/CheckVersion/CheckVersion.json", params,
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
		if (context != null) {
			R_Version data = new R_Version();
			R_Version resp = (R_Version) BaseBean.jsonToObject(
					responseInfo.result, data);
			if (!callBackSuccess(resp, callBack, context, this)) {
					// Only ret 200 calls the callback; other codes produce neither a success nor a
					// failure call from this branch.
					switch (resp.ret) {
					case 200:
						callBack.onSuccess(resp);
						break;
					default:
						break;
					}
				}
		}
	}

	@Override
	public void handlerFailResponse(HttpException error, String msg) {
		// A failed request reports 400 with the connection-failure text and an empty R_Version.
		if (context != null) {
			callBack.onFailure(400,
					context.getString(R.string.connect_internet_fail),
							new R_Version());
		}
	}

}
