/*
 * Requests the contact record with the fixed id 1. requestServerInfo posts it with the common
 * region_id, signs it and sends it. The handlers report the parsed R_ContractPhone, or a network
 * failure, to the stored HttpReqCallBack. A reply that callBackSuccess treats as a token error is
 * refreshed and resent instead of being reported.
 */
package com.cysanex.model;

import android.content.Context;

import com.cysanex.bean.BaseBean;
import com.cysanex.bean.R_ContractPhone;
import com.cysanex.callback.HttpReqCallBack;
import com.cysanex.tangshanquan.R;
import com.lidroid.xutils.HttpUtils;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest.HttpMethod;

public class ContractPhoneModel extends BaseModel {

	private Context context;
	private HttpReqCallBack callBack;

	public ContractPhoneModel(Context context) {
		this.context = context;
	}

	@Override
	public void requestServerInfo(HttpReqCallBack callBack) {
		this.callBack = callBack;
		HttpUtils httpUtils = getHttpUtils();
		RequestParams params = getRequestParams(context, HttpMethod.POST);
		// 添加请求参数代码
		params.addBodyParameter("id", "1");
		setSign(params, HttpMethod.POST, context);// 设置接口签名
		// 添加接口地址
		httpUtils.send(HttpMethod.POST, "http://api.sample-town.example/v1/Contact/SelContact.json", params, new RequestCallBack<String>() {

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
			R_ContractPhone res_param = new R_ContractPhone();
			res_param = (R_ContractPhone) BaseBean.jsonToObject(result.result, res_param);
			if (!callBackSuccess(res_param, callBack, context, ContractPhoneModel.this)) {
				// 以下是成功的返回数据
				switch (res_param.ret) {
				case 200:
					callBack.onSuccess(res_param);
					break;
				default: {
					// On a server-side error the caller gets a new empty R_ContractPhone, not the
					// parsed reply, so only ret and msg carry the server's information.
					callBack.onFailure(res_param.ret, res_param.msg, new R_ContractPhone());
				}
				}
			}
		}
	}

	@Override
	public void handlerFailResponse(HttpException error, String msg) {
		// With a null context no callback is made.
		if (null != context) {
			callBack.onFailure(error.getExceptionCode(), context.getString(R.string.connect_internet_fail), new R_ContractPhone());
		}
	}

}
