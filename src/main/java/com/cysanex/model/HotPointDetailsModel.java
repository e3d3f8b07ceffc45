/*
 * Fetches the details of one hot point by POSTing its point_id, plus uid when present, with a
 * signature. requestServerInfo stores the callback and sends the request asynchronously. The
 * result goes either to handlerSuccessResponse, which parses R_HotPointDetails and dispatches on
 * ret, or to handlerFailResponse. Both handlers use the stored callBack and report nothing when
 * context is null.
 */
package com.cysanex.model;

import android.content.Context;

import com.cysanex.bean.BaseBean;
import com.cysanex.bean.R_HotPointDetails;
import com.cysanex.bean.S_HotPointDetails;
import com.cysanex.callback.HttpReqCallBack;
import com.cysanex.tangshanquan.R;
import com.lidroid.xutils.HttpUtils;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;

public class HotPointDetailsModel extends BaseModel {

	private Context context;
	private HttpReqCallBack callBack;
	private S_HotPointDetails req_param;

	public HotPointDetailsModel(Context context, S_HotPointDetails req_param) {
		this.context = context;
		this.req_param = req_param;
	}

	@Override
	public void requestServerInfo(HttpReqCallBack callBack) {
		this.callBack = callBack;
		HttpUtils httpUtils = getHttpUtils();
		RequestParams params = getRequestParams(context, HttpRequest.HttpMethod.POST);
		// uid is optional. It is sent only when it is non-null and non-empty, so without it the
		// body carries only point_id.
		if(req_param.uid != null && !req_param.uid.equals("")) {
			params.addBodyParameter("uid", req_param.uid);
		}

		// point_id is added every time, with no local check on its value.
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
			R_HotPointDetails res_param = new R_HotPointDetails();
			R_HotPointDetails response = (R_HotPointDetails) BaseBean.jsonToObject(result.result, res_param);
			if(!callBackSuccess(response, callBack, context, this)) {
				// A ret of 200 goes to onSuccess. Any other code goes to onFailure with the parsed
				// object, so the caller can still read its msg and ret.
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
			// The failure code here is the xUtils exception code, not a fixed value.
			callBack.onFailure(error.getExceptionCode(), context.getString(R.string.connect_internet_fail),
					new R_HotPointDetails());
		}
	}
}
