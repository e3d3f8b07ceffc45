/*
 * Updates a user's cover image value: the request's avatar and user_id values are posted, and the
 * JSON reply becomes an R_UserInfoEdit handed to the caller's HttpReqCallBack. requestServerInfo
 * shows a progress dialog, stores the callback, signs the parameters and starts the request. When
 * HttpUtils answers, the handlers dismiss the dialog and read the stored callback.
 */
package com.cysanex.model;

import android.content.Context;

import com.cysanex.bean.BaseBean;
import com.cysanex.bean.R_UserInfoEdit;
import com.cysanex.bean.S_UserInfoEdit;
import com.cysanex.callback.HttpReqCallBack;
import com.cysanex.tangshanquan.R;
import com.cysanex.view.MyProgressDialog;
import com.lidroid.xutils.HttpUtils;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest.HttpMethod;

public class UpdateCoverImgModel extends BaseModel {

	private Context context;
	private HttpReqCallBack callBack;
	private MyProgressDialog mDialog;
	private S_UserInfoEdit req_param;

	public UpdateCoverImgModel(Context context, S_UserInfoEdit req_param) {
		this.context = context;
		this.req_param = req_param;
		mDialog = new MyProgressDialog(context, "");
	}

	@Override
	public void requestServerInfo(HttpReqCallBack callBack) {
		this.callBack = callBack;
		HttpUtils httpUtils = getHttpUtils();
		RequestParams params = getRequestParams(context, HttpMethod.POST);
		if (mDialog != null)
			mDialog.show();
		// The value posted as cover_img is read from the request object's avatar field.
		params.addBodyParameter("cover_img", req_param.avatar);
		params.addBodyParameter("user_id", req_param.user_id);
		setSign(params, HttpMethod.POST, context);
		httpUtils.send(HttpMethod.POST, "https://api.service.example/v1/UserInfo/UpdateCoverImg.json", params, new RequestCallBack<String>() {
			@Override
			public void onFailure(HttpException error, String msg) {
				handlerFailResponse(error, msg);
			}

			@Override
			public void onSuccess(ResponseInfo<String> responseInfo) {
				handlerSuccessResponse(responseInfo);
			}
		});
	}

	@Override
	public void handlerSuccessResponse(ResponseInfo<String> responseInfo) {
		if (mDialog != null)
			mDialog.dismiss();
		if (context != null) {
			R_UserInfoEdit data = new R_UserInfoEdit();
			R_UserInfoEdit resp = (R_UserInfoEdit) BaseBean.jsonToObject(responseInfo.result, data);
			// When callBackSuccess returns false, ret 200 becomes onSuccess with the parsed reply,
			// and every other ret becomes onFailure carrying the server's msg.
			if (!callBackSuccess(resp, callBack, context, this)) {
					switch (resp.ret) {
					case 200:
						callBack.onSuccess(resp);
						break;
					default:
						callBack.onFailure(resp.ret, resp.msg, null);
						break;
					}
				}
		}
	}

	@Override
	public void handlerFailResponse(HttpException error, String msg) {
		if (mDialog != null)
			mDialog.dismiss();
		if (context != null) {
			// Both handlers skip the callback when context is null; here a failed request is
			// reported as code 400 with the connection-failure string and an empty R_UserInfoEdit.
			callBack.onFailure(400, context.getString(R.string.connect_internet_fail), new R_UserInfoEdit());
		}
	}

}
