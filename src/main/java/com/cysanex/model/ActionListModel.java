/*
 * Posts an optional category id with page and direct to the action-list endpoint and hands the
 * outcome to the HttpReqCallBack stored by requestServerInfo. That call must come before either
 * handler runs. A successful response is parsed into R_ActionList, and direct is copied from the
 * request. If callBackSuccess returns false, ret 200 goes to onSuccess and any other code goes to
 * onFailure along with the server's msg.
 */
package com.cysanex.model;

import android.content.Context;

import com.cysanex.bean.BaseBean;
import com.cysanex.bean.R_ActionList;
import com.cysanex.bean.S_ActionList;
import com.cysanex.callback.HttpReqCallBack;
import com.cysanex.tangshanquan.R;
import com.lidroid.xutils.HttpUtils;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest.HttpMethod;

/**
 * 获取活动列表（cid为空时不限分类）
 */
public class ActionListModel extends BaseModel {

	private Context context;
	private S_ActionList req_param;
	private HttpReqCallBack callBack;

	public ActionListModel(Context context, S_ActionList req_param) {
		this.context = context;
		this.req_param = req_param;
	}

	@Override
	public void requestServerInfo(HttpReqCallBack callBack) {
		this.callBack = callBack;
		HttpUtils httpUtils = getHttpUtils();
		RequestParams params = getRequestParams(context, HttpMethod.POST);
		// 添加请求参数代码
		if (req_param.cid != null && !req_param.cid.equals("")) {
			// A null or empty cid leaves the field out instead of sending an empty value.
			params.addBodyParameter("cid", req_param.cid);
		}
		params.addBodyParameter("page", req_param.page + "");
		params.addBodyParameter("direct", req_param.direct + "");
		// This is called after all body parameters are in place, because setSign works on the
		// finished params.
		setSign(params, HttpMethod.POST, context);// 设置接口签名
		// 添加接口地址
		httpUtils.send(HttpMethod.POST, "http://api.activity-host.example/v1/Activity/GetActivityList.json", params, new RequestCallBack<String>() {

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
			R_ActionList res_param = new R_ActionList();
			res_param = (R_ActionList) BaseBean.jsonToObject(result.result, res_param);
			// The response body does not fill direct, so the request's value is copied in for the
			// caller.
			res_param.direct = req_param.direct;
			// When callBackSuccess returns true, the ret switch below is skipped.
			if (!callBackSuccess(res_param, callBack, context, ActionListModel.this)) {
				// 以下是成功的返回数据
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
		if (null != context) {
			// Transport errors use the exception code, a fixed connection-failure string and an
			// empty R_ActionList, and ignore msg.
			callBack.onFailure(error.getExceptionCode(), context.getString(R.string.connect_internet_fail), new R_ActionList());
		}
	}

}
