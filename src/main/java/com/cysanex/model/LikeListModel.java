/*
 * Loads a page of likes for an object. It POSTs o_id, type, direct, limit and, when present,
 * sinceid with a signature, then parses R_LikeList and copies the request's direct onto it before
 * dispatch. Any non-200 server code and any transport failure are both reported as onFailure with
 * code 400, so the caller cannot tell them apart by code alone.
 */
package com.cysanex.model;

import android.content.Context;

import com.cysanex.bean.BaseBean;
import com.cysanex.bean.R_LikeList;
import com.cysanex.bean.S_LikeList;
import com.cysanex.callback.HttpReqCallBack;
import com.cysanex.tangshanquan.R;
import com.lidroid.xutils.HttpUtils;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;

/**
 * 获取点赞列表接口
 */
public class LikeListModel extends BaseModel{

	private Context context;
	private HttpReqCallBack callBack;
	private S_LikeList req_param;

	public LikeListModel(Context context, S_LikeList req_param){
		this.context = context;
		this.req_param = req_param;
	}

	@Override
	public void requestServerInfo(HttpReqCallBack callBack) {
		this.callBack = callBack;
		HttpUtils httpUtils = getHttpUtils();
		RequestParams params = getRequestParams(context, HttpRequest.HttpMethod.POST);
		params.addBodyParameter("o_id", req_param.o_id);
		params.addBodyParameter("type", req_param.type);
		params.addBodyParameter("direct", req_param.direct + "");
		// sinceid is sent only when since_id is non-null and non-empty. Leaving since_id empty
		// omits the key entirely.
		if(req_param.since_id != null && !req_param.since_id.equals(""))
			params.addBodyParameter("sinceid", req_param.since_id);
		params.addBodyParameter("limit", req_param.limit + "");
		setSign(params, HttpRequest.HttpMethod.POST, context);

		httpUtils.send(HttpRequest.HttpMethod.POST, "http://api.server.example/v1/Click/getClickList.json", params, new RequestCallBack<String>() {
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
			R_LikeList res_param = new R_LikeList();
			R_LikeList response = (R_LikeList) BaseBean.jsonToObject(result.result, res_param);
			// direct is copied before dispatch, so onSuccess receivers see the direct value used
			// in the request.
			response.direct = req_param.direct;
			if(!callBackSuccess(response, callBack, context, this)) {
				switch (response.ret) {
				case 200:
					callBack.onSuccess(response);
					break;
				// The 400 branch and the default branch behave the same. Both drop the server msg
				// and the response, and call onFailure with 400, an empty message and null. For
				// example, ret 500 is reported as 400.
				case 400:
					callBack.onFailure(400, "", null);
					break;
				default:
					callBack.onFailure(400, "", null);
					break;
				}
			}
		}
	}

	@Override
	public void handlerFailResponse(HttpException error, String msg) {
		if (context != null) {
			// Network errors also use code 400, but they supply a localized message and a
			// non-null, empty R_LikeList, unlike the server-error branches.
			callBack.onFailure(400,
					context.getResources().getString(R.string.connect_internet_fail), new R_LikeList());
		}
	}
}
