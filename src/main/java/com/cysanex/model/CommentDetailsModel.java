/*
 * Posts a comment detail. requestServerInfo rejects content longer than GlobalTools.Comment_Length
 * with a toast, fills the body from the S_Comment given to the constructor, signs it and sends it.
 * The reply handlers parse into R_CommentDetails and report to the stored HttpReqCallBack.
 * callBackSuccess first gets the chance to refresh the token and resend.
 */
package com.cysanex.model;

import android.content.Context;

import com.cysanex.bean.BaseBean;
import com.cysanex.bean.R_CommentDetails;
import com.cysanex.bean.S_Comment;
import com.cysanex.callback.HttpReqCallBack;
import com.cysanex.tangshanquan.R;
import com.cysanex.utils.GlobalTools;
import com.cysanex.view.ToastView;
import com.lidroid.xutils.HttpUtils;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest.HttpMethod;

public class CommentDetailsModel extends BaseModel {

	private Context context;
	private S_Comment req_param;
	private HttpReqCallBack callBack;

	public CommentDetailsModel(Context context, S_Comment req_param) {
		this.context = context;
		this.req_param = req_param;
	}

	/**
	 * 提交评论详情
	 */
	@Override
	public void requestServerInfo(HttpReqCallBack callBack) {
		this.callBack = callBack;
		HttpUtils httpUtils = getHttpUtils();
		RequestParams params = getRequestParams(context, HttpMethod.POST);
		// 检查输入合法性代码
		if (req_param.content != null && req_param.content.length() > GlobalTools.Comment_Length) {
			ToastView toastView = new ToastView(context, R.string.comment_lenght);
			toastView.show();
			return;
		}
		// 添加请求参数代码
		params.addBodyParameter("uid", req_param.uid);
		params.addBodyParameter("o_id", req_param.o_id);
		params.addBodyParameter("type", req_param.type);
		// at_uid and parent_id are sent only when non-empty; uid, o_id, type, content and image
		// are always added.
		if (req_param.at_uid != null && !req_param.at_uid.equals("")) {
			params.addBodyParameter("at_uid", req_param.at_uid);
		}
		if (req_param.parent_id != null && !req_param.parent_id.equals("")) {
			params.addBodyParameter("parent_id", req_param.parent_id);
		}
		params.addBodyParameter("content", req_param.content);
		params.addBodyParameter("image", req_param.image);

		setSign(params, HttpMethod.POST, context);// 设置接口签名
		// 添加接口地址
		httpUtils.send(HttpMethod.POST, "http://api.sample-town.example/v1/Comment/AddComDetail.json", params, new RequestCallBack<String>() {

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
			R_CommentDetails res_param = new R_CommentDetails();
			res_param = (R_CommentDetails) BaseBean.jsonToObject(result.result, res_param);
			if (!callBackSuccess(res_param, callBack, context, CommentDetailsModel.this)) {
				// 以下是成功的返回数据
				switch (res_param.ret) {
				case 200:
					callBack.onSuccess(res_param);
					break;
				default: {
					// Unlike a network failure, a server-side error passes the parsed response, so
					// the caller can read its fields.
					callBack.onFailure(res_param.ret, res_param.msg, res_param);
				}
				}
			}
		}
	}

	@Override
	public void handlerFailResponse(HttpException error, String msg) {
		// A null context drops the failure with no callback.
		if (null != context) {
			callBack.onFailure(error.getExceptionCode(), context.getString(R.string.connect_internet_fail), new R_CommentDetails());
		}
	}

}
