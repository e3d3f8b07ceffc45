/*
 * Fetches a single hot point by POSTing only point_id with a signature, then parses the reply into
 * R_HotPointOne. requestServerInfo stores the callback before sending so that the asynchronous
 * handlers can report through it. Both handlers skip reporting when context is null. Unlike
 * HotPointDetailsModel, it sends no uid, and on transport failure it reports the fixed code 400
 * instead of the exception code.
 */
package com.cysanex.model;

import android.content.Context;

import com.cysanex.bean.BaseBean;
import com.cysanex.bean.R_HotPointOne;
import com.cysanex.bean.S_HotPointOne;
import com.cysanex.callback.HttpReqCallBack;
import com.cysanex.tangshanquan.R;
import com.lidroid.xutils.HttpUtils;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;

public class HotPointOneModel extends BaseModel {
	private Context context;
	private HttpReqCallBack callBack;
	private S_HotPointOne req_param;

	public HotPointOneModel(Context context, S_HotPointOne req_param) {
		this.context = context;
		this.req_param = req_param;
	}

	@Override
	public void requestServerInfo(HttpReqCallBack callBack) {
		this.callBack = callBack;

		HttpUtils httpUtils = getHttpUtils();
		RequestParams params = getRequestParams(context, HttpRequest.HttpMethod.POST);
		// point_id is the only body parameter, and it is not checked locally before signing.
		params.addBodyParameter("point_id", req_param.point_id);

		setSign(params, HttpRequest.HttpMethod.POST, context);

		httpUtils.send(HttpRequest.HttpMethod.POST, "http://api.server.example/v1/HotPoint/getHotPointDetail.json", params, new RequestCallBack<String>() {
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
			R_HotPointOne res_param = new R_HotPointOne();
			R_HotPointOne response = (R_HotPointOne) BaseBean.jsonToObject(result.result, res_param);
			// When callBackSuccess returns false, ret 200 goes to onSuccess. Every other code goes
			// to onFailure with the server's msg and the parsed object.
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
		if (context != null) {
			// Any network failure maps to code 400, with a localized message and an empty
			// R_HotPointOne.
			callBack.onFailure(400, context.getResources().getString(R.string.connect_internet_fail),
					new R_HotPointOne());
		}
	}
}
