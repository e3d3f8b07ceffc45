/*
 * Loads a page of hot points by POSTing direct, limit and sinceid with a signature, then parses
 * R_HotPointList and reports to the stored callback. The request's direct is copied onto the
 * response for the receiver. A server ret of 400 is treated like 200 and delivered through
 * onSuccess. Transport failures, however, are reported with the fixed code 400 and an empty list
 * object, so the same number means different things on the two paths.
 */
package com.cysanex.model;

import android.content.Context;

import com.cysanex.bean.R_HotPointList;
import com.cysanex.bean.S_HotPointList;
import com.cysanex.callback.HttpReqCallBack;
import com.cysanex.tangshanquan.R;
import com.lidroid.xutils.HttpUtils;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;

public class HotPointListModel extends BaseModel {

	private Context context;
	private HttpReqCallBack callBack;
	private S_HotPointList req_param;

	public HotPointListModel(Context context, S_HotPointList req_param) {
		this.context = context;
		this.req_param = req_param;
	}

	@Override
	public void requestServerInfo(HttpReqCallBack callBack) {
		this.callBack = callBack;

		HttpUtils httpUtils = getHttpUtils();
		RequestParams params = getRequestParams(context, HttpRequest.HttpMethod.POST);
		params.addBodyParameter("direct", req_param.direct + "");
		params.addBodyParameter("limit", req_param.limit + "");
		// since_id is sent under the key sinceid, and it is added even when it is null or empty.
		params.addBodyParameter("sinceid", req_param.since_id);

		setSign(params, HttpRequest.HttpMethod.POST, context);

		httpUtils.send(HttpRequest.HttpMethod.POST, "http://api.server.example/v1/HotPoint/GetHotPointList.json", params, new RequestCallBack<String>() {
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
		if (context != null) {
			R_HotPointList res_param = new R_HotPointList();
			R_HotPointList response = (R_HotPointList) R_HotPointList.jsonToObject(result.result, res_param);
			// The copy happens before callBackSuccess, so every receiver sees the direct value
			// that was requested.
			response.direct = req_param.direct;
			if(!callBackSuccess(response, callBack, context, this)) {
				switch (response.ret) {
					case 200:
						callBack.onSuccess(response);
						break;
					// A server 400 reaches onSuccess with the parsed object. For example, ret 400
					// calls onSuccess, while ret 500 falls to default and calls onFailure.
					case 400:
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
		if (context != null) {
			// The fixed 400 here ignores the exception's own code, and the empty R_HotPointList
			// keeps the response argument non-null.
			callBack.onFailure(400, context.getResources().getString(R.string.connect_internet_fail),
					new R_HotPointList());
		}
	}
}
