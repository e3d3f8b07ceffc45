/*
 * Uploads local image files in one multipart POST and hands the parsed R_UpdateImage to an
 * HttpReqCallBack. requestServerInfo builds the body from is_url plus one file part per path,
 * signs it and sends it. The xUtils callback then routes to handlerSuccessResponse or
 * handlerFailResponse. A reply with ret 200 is a success. Any other ret is a failure carrying the
 * server's code and message, and a transport error is a failure carrying the exception code and a
 * localized connection message.
 */
package com.cysanex.model;

import android.content.Context;

import com.cysanex.bean.BaseBean;
import com.cysanex.bean.R_UpdateImage;
import com.cysanex.callback.HttpReqCallBack;
import com.cysanex.tangshanquan.R;
import com.lidroid.xutils.HttpUtils;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest.HttpMethod;

import java.io.File;
import java.util.List;

/**
 * 上传图片：本地图片按 image0..imageN 上传，返回每张图片的地址（R_UpdateImage.data）
 */
public class UpdateImageModel extends BaseModel {

	private Context context;
	private List<String> paths;
	private HttpReqCallBack callBack;
	/**
	 * "1" 表示返回可直接使用的图片地址（活动介绍图片），"0" 为普通上传
	 */
	private String is_url = "0";

	public UpdateImageModel(Context context, List<String> paths) {
		this.context = context;
		this.paths = paths;
	}

	/**
	 * Call before requestServerInfo, because the value is read only when the body is built.
	 */
	public void setIsUrl(String is_url) {
		this.is_url = is_url;
	}

	@Override
	public void requestServerInfo(HttpReqCallBack callBack) {
		this.callBack = callBack;
		HttpUtils httpUtils = getHttpUtils();
		RequestParams params = getRequestParams(context, HttpMethod.POST);
		// 添加请求参数代码
		params.addBodyParameter("is_url", is_url);
		if (paths != null) {
			for (int i = 0; i < paths.size(); i++) {
				// Part names follow list order: paths "/a.jpg" and "/b.jpg" become image0 and
				// image1. A null list sends only is_url.
				params.addBodyParameter("image" + i, new File(paths.get(i)));
			}
		}
		// Kept after every body parameter is added so the signing step receives the finished
		// parameter set.
		setSign(params, HttpMethod.POST, context);// 设置接口签名
		// 添加接口地址
		httpUtils.send(HttpMethod.POST, "http://api.sample-town.example/v1/Upload/UploadImage.json", params, new RequestCallBack<String>() {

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
			R_UpdateImage res_param = new R_UpdateImage();
			res_param = (R_UpdateImage) BaseBean.jsonToObject(result.result, res_param);
			// The ret switch runs only when callBackSuccess returns false; a reply with ret 500
			// would then reach onFailure(500, msg, res_param).
			if (!callBackSuccess(res_param, callBack, context, UpdateImageModel.this)) {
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
			callBack.onFailure(error.getExceptionCode(), context.getString(R.string.connect_internet_fail), new R_UpdateImage());
		}
	}

}
