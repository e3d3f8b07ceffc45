/*
 * Asks the hot-point service for a count relative to a since id and passes the parsed result to a
 * HttpReqCallBack. requestServerInfo keeps the callback in a field and posts a signed request. The
 * network callbacks then call handlerSuccessResponse or handlerFailResponse, which read that
 * field, so requestServerInfo must run before either handler. Both handlers skip reporting when
 * context is null.
 */
package com.cysanex.model;

import android.content.Context;

import com.cysanex.bean.BaseBean;
import com.cysanex.bean.R_NewHotPointCount;
import com.cysanex.callback.HttpReqCallBack;
import com.cysanex.tangshanquan.R;
import com.lidroid.xutils.HttpUtils;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;

public class NewHotPointCountModel extends BaseModel {

	private HttpReqCallBack callBack;
	private Context context;
	private String sinceid;

	public NewHotPointCountModel(Context context, String sinceid) {
		this.context = context;
		this.sinceid = sinceid;
	}

	@Override
	public void requestServerInfo(HttpReqCallBack callBack) {
		this.callBack = callBack;

		HttpUtils httpUtils = getHttpUtils();
		RequestParams params = getRequestParams(context, HttpRequest.HttpMethod.POST);

		params.addBodyParameter("sinceid", sinceid);
		setSign(params, HttpRequest.HttpMethod.POST, context);
		String url = "http://api.app-service.example/v1/HotPoint/getHotPointNum.json";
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

	@Override
	public void handlerSuccessResponse(final ResponseInfo<String> result) {
		if (null != context) {
			R_NewHotPointCount res_param = new R_NewHotPointCount();
			res_param = (R_NewHotPointCount) BaseBean.jsonToObject(result.result, res_param);
			// callBackSuccess gets the first say. Only when it returns false does ret decide: 200
			// calls onSuccess, and any other value calls onFailure with the server's msg and the
			// parsed object itself rather than null.
			if (!callBackSuccess(res_param, callBack, context, this)) {
				switch (res_param.ret) {
				case 200:
					callBack.onSuccess(res_param);
					break;
				default:
					callBack.onFailure(res_param.ret, res_param.msg, res_param);
					break;
				}
			}

		}
	}

	@Override
	public void handlerFailResponse(HttpException error, String msg) {
		// A network failure is reported as code 400 with the localized connect-failure string and
		// a fresh, empty R_NewHotPointCount, not with the HttpException details.
		if (null != context) {
			callBack.onFailure(400, context.getString(R.string.connect_internet_fail),
					new R_NewHotPointCount());
		}
	}

}
