/*
 * Loads the service categories. requestServerInfo sends only the common signed parameters.
 * handlerSuccessResponse parses an R_Convenience, stores its hot entry and general list with
 * R_Convenience.putCache on ret 200, and reports to the stored HttpReqCallBack. Token errors go
 * through callBackSuccess, which refreshes and resends.
 */
package com.cysanex.model;

import android.content.Context;

import com.cysanex.bean.BaseBean;
import com.cysanex.bean.Convenience;
import com.cysanex.bean.R_Convenience;
import com.cysanex.callback.HttpReqCallBack;
import com.cysanex.tangshanquan.R;
import com.lidroid.xutils.HttpUtils;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest.HttpMethod;

import java.util.ArrayList;

public class ConvenienceModel extends BaseModel {

	private Context context;
	private HttpReqCallBack callBack;

	public ConvenienceModel(Context context) {
		this.context = context;
	}

	@Override
	public void requestServerInfo(HttpReqCallBack callBack) {
		this.callBack = callBack;
		HttpUtils httpUtils = getHttpUtils();
		RequestParams params = getRequestParams(context, HttpMethod.POST);
		setSign(params, HttpMethod.POST, context);
		// 添加接口地址
		httpUtils.send(HttpMethod.POST, "http://api.sample-town.example/v1/ServiceCategory/getCategory.json", params, new RequestCallBack<String>() {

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
			R_Convenience res_param = new R_Convenience();
			res_param = (R_Convenience) BaseBean.jsonToObject(result.result, res_param);
			if (!callBackSuccess(res_param, callBack, context, ConvenienceModel.this)) {
				// A reply without data gets an empty ConvenienceList with a blank hot entry and an
				// empty list, so putCache and onSuccess never receive null data on this path.
				if (null == res_param.data) {
					res_param.data = new R_Convenience.ConvenienceList();
					res_param.data.hot = new Convenience();
					res_param.data.generally = new ArrayList<Convenience>();
				}
				// 以下是成功的返回数据
				switch (res_param.ret) {
				case 200:
					// The cache is written before the callback runs, so code in onSuccess can
					// already read it.
					R_Convenience.putCache(context, res_param.data.hot, res_param.data.generally);
					callBack.onSuccess(res_param);
					break;
				default: {
					// Server-side errors hand over a new empty R_Convenience, not the parsed one.
					callBack.onFailure(res_param.ret, res_param.msg, new R_Convenience());
				}
				}
			}
		}
	}

	@Override
	public void handlerFailResponse(HttpException error, String msg) {
		if (null != context) {
			callBack.onFailure(error.getExceptionCode(), context.getString(R.string.connect_internet_fail), new R_Convenience());
		}
	}

}
