/*
 * Posts a request to the service's base address and reports the parsed R_ReportNotice through a
 * HttpReqCallBack. requestServerInfo saves the callback, builds the base POST parameters and sends
 * them. The network callbacks route into handlerSuccessResponse or handlerFailResponse, which both
 * use the saved callback and report nothing when context is null.
 */
package com.cysanex.model;

import android.content.Context;

import com.cysanex.bean.BaseBean;
import com.cysanex.bean.R_ReportNotice;
import com.cysanex.callback.HttpReqCallBack;
import com.cysanex.tangshanquan.R;
import com.lidroid.xutils.HttpUtils;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;

public class ReportNoticeModel extends BaseModel {

	private HttpReqCallBack callBack;
	private Context context;

	public ReportNoticeModel(Context context) {
		this.context = context;
	}

	@Override
	public void requestServerInfo(HttpReqCallBack callBack) {
		this.callBack = callBack;

		HttpUtils httpUtils = getHttpUtils();
		RequestParams params = getRequestParams(context, HttpRequest.HttpMethod.POST);

		// Only the parameters from getRequestParams are sent. No body parameter is added, and
		// setSign is not called before this send.
		httpUtils.send(HttpRequest.HttpMethod.POST, "http://api.app-service.example", params, new RequestCallBack<String>() {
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
			R_ReportNotice res_param = new R_ReportNotice();
			res_param = (R_ReportNotice) BaseBean.jsonToObject(result.result, res_param);
			// When callBackSuccess returns false, ret 200 calls onSuccess. Other values call
			// onFailure with the server's msg and the parsed object.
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
		// A network failure becomes code 400 with the localized connect-failure string and an
		// empty R_ReportNotice.
		if (null != context) {
			callBack.onFailure(400, context.getString(R.string.connect_internet_fail),
					new R_ReportNotice());
		}
	}

}
