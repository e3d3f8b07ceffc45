/*
 * Fetches one page of comments. requestServerInfo posts the target id, page number and type from
 * S_CommentList, signed by setSign. The handlers report the parsed R_CommentList, or a network
 * failure, to the stored HttpReqCallBack, after callBackSuccess has had the chance to refresh the
 * token and resend.
 */
package com.cysanex.model;

import android.content.Context;

import com.cysanex.bean.BaseBean;
import com.cysanex.bean.R_CommentList;
import com.cysanex.bean.S_CommentList;
import com.cysanex.callback.HttpReqCallBack;
import com.cysanex.tangshanquan.R;
import com.lidroid.xutils.HttpUtils;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest.HttpMethod;

public class CommentListModel extends BaseModel {

	private Context context;
	private S_CommentList req_param;
	private HttpReqCallBack callBack;

	public CommentListModel(Context context, S_CommentList req_param) {
		this.context = context;
		this.req_param = req_param;
	}

	/**
	 * 获取评论列表
	 */
	@Override
	public void requestServerInfo(HttpReqCallBack callBack) {
		this.callBack = callBack;
		HttpUtils httpUtils = getHttpUtils();
		RequestParams params = getRequestParams(context, HttpMethod.POST);
		// 添加请求参数代码
		params.addBodyParameter("id", req_param.o_id);
		params.addBodyParameter("page", req_param.page + "");
		params.addBodyParameter("type", req_param.type);
		setSign(params, HttpMethod.POST, context);// 设置接口签名
		// 添加接口地址
		httpUtils.send(HttpMethod.POST, "http://api.sample-town.example/v1/Comment/GetListByDetail.json", params, new RequestCallBack<String>() {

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
		if (null != context) {
			R_CommentList res_param = new R_CommentList();
			res_param = (R_CommentList) BaseBean.jsonToObject(result.result, res_param);
			// Copies direct from the request onto the response before any callback, so onSuccess
			// receives it unchanged; a token-refresh replay sets it again on the new reply.
			res_param.direct = req_param.direct;
			if (!callBackSuccess(res_param, callBack, context, CommentListModel.this)) {
				// 以下是成功的返回数据
				switch (res_param.ret) {
				case 200:
					callBack.onSuccess(res_param);
					break;
				default: {
					// Server-side errors pass null as the third argument, unlike network failures.
					callBack.onFailure(res_param.ret, res_param.msg, null);
				}
				}
			}
		}
	}

	@Override
	public void handlerFailResponse(HttpException error, String msg) {
		if (null != context) {
			callBack.onFailure(error.getExceptionCode(), context.getString(R.string.connect_internet_fail), new R_CommentList());
		}
	}

}
