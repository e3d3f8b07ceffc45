/*
 * Updates the user's personal signature on the server and mirrors the change in the locally cached
 * UserInfo. requestServerInfo rejects a null or empty text through paramIllegal without showing
 * the dialog. Otherwise it shows the progress dialog and posts the text with the user id. Both
 * response handlers dismiss the dialog first. Then, when context is non-null, they either update
 * the cache and report success or report failure.
 */
package com.cysanex.model;

import android.content.Context;

import com.cysanex.bean.BaseBean;
import com.cysanex.bean.R_Signature;
import com.cysanex.bean.UserInfo;
import com.cysanex.callback.HttpReqCallBack;
import com.cysanex.tangshanquan.R;
import com.cysanex.view.MyProgressDialog;
import com.lidroid.xutils.HttpUtils;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;

public class SignatureModel extends BaseModel {

	private HttpReqCallBack callBack;
	private Context context;
	private String content;
	private String user_id;
	private MyProgressDialog mDialog;

	public SignatureModel(Context context, String content, String user_id) {
		this.context = context;
		this.content = content;
		this.user_id = user_id;
		mDialog = new MyProgressDialog(context, "");
	}

	@Override
	public void requestServerInfo(HttpReqCallBack callBack) {
		this.callBack = callBack;

		HttpUtils httpUtils = getHttpUtils();
		RequestParams params = getRequestParams(context, HttpRequest.HttpMethod.POST);

		// 参数完整性检测
		if (null == content || content.equals("")) {
			callBack.paramIllegal(context.getResources().getString(R.string.signature_null), null);

		} else {
			if (mDialog != null) {
				mDialog.show();
			}
			params.addBodyParameter("person_sign", content);
			params.addBodyParameter("user_id", user_id);
			setSign(params, HttpRequest.HttpMethod.POST, context);
			String url = "http://api.app-service.example/v1/UserInfo/EditPersonSign.json";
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

	}

	@Override
	public void handlerSuccessResponse(final ResponseInfo<String> result) {
		if (mDialog != null) {
			mDialog.dismiss();
		}
		if (null != context) {
			R_Signature res_param = new R_Signature();
			res_param = (R_Signature) BaseBean.jsonToObject(result.result, res_param);
			if (!callBackSuccess(res_param, callBack, context, this)) {
				switch (res_param.ret) {
				case 200:
					// The cache is updated with the text that was sent, not with anything read
					// from the response, and is stored back before onSuccess so the callback sees
					// the new signature.
					UserInfo user = UserInfo.getUserInfo(context);
					user.person_sign = content;
					UserInfo.putAcache(user, context);
					callBack.onSuccess(res_param);
					break;
				default:
					// Any ret other than 200 is reported with the server's msg and a null body,
					// and the cached signature is left unchanged.
					callBack.onFailure(res_param.ret, res_param.msg, null);
					break;
				}
			}

		}
	}

	@Override
	public void handlerFailResponse(HttpException error, String msg) {
		if (mDialog != null) {
			mDialog.dismiss();
		}
		if (null != context) {
			// A network failure leaves the cache untouched and reports code 400 with the
			// connect-failure text and an empty R_Signature.
			callBack.onFailure(400, context.getString(R.string.connect_internet_fail),
					new R_Signature());
		}
	}

}
