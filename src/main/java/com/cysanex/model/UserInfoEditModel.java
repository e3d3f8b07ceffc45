/*
 * Posts a user's avatar value together with the user_id to the profile-update endpoint and reports
 * the parsed R_UserInfoEdit reply to the caller's HttpReqCallBack. requestServerInfo shows a
 * progress dialog, saves the callback in a field, signs the parameters after they are filled and
 * starts the request. The two handlers then dismiss the dialog and answer through that saved
 * callback.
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

public class UserInfoEditModel extends BaseModel {

	private Context context;
	private HttpReqCallBack callBack;
	private MyProgressDialog mDialog;
	private S_UserInfoEdit req_param;

	public UserInfoEditModel(Context context, S_UserInfoEdit req_param) {
		this.context = context;
		this.req_param = req_param;
		mDialog = new MyProgressDialog(context, "");
	}

	@Override
	public void requestServerInfo(HttpReqCallBack callBack) {
		// Kept in a field because the handlers run later from the HttpUtils callback; a new call
		// made before a reply arrives replaces it.
		this.callBack = callBack;
		HttpUtils httpUtils = getHttpUtils();
		RequestParams params = getRequestParams(context, HttpMethod.POST);
		if (mDialog != null)
			mDialog.show();
		params.addBodyParameter("avatar", req_param.avatar);
		params.addBodyParameter("user_id", req_param.user_id);
		setSign(params, HttpMethod.POST, context);
		httpUtils.send(HttpMethod.POST, "https://api.service.example/v1/UserInfo/UpdateUserInfo.json", params,
				new RequestCallBack<String>() {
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
			R_UserInfoEdit resp = (R_UserInfoEdit) BaseBean.jsonToObject(
					responseInfo.result, data);
			// If callBackSuccess returns true, nothing more is reported here; otherwise ret 200
			// maps to onSuccess and every other code to onFailure with null as the response.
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
		// Dismissing before the context check closes the dialog even when no callback is made.
		if (mDialog != null)
			mDialog.dismiss();
		if (context != null) {
			callBack.onFailure(400,
					context.getString(R.string.connect_internet_fail),
					new R_UserInfoEdit());
		}
	}

}
