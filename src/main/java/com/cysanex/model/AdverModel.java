/*
 * Requests advertisement data using only the base parameters and a signature, with no progress
 * dialog. The asynchronous result reaches handlerSuccessResponse or handlerFailResponse, which
 * report through the HttpReqCallBack saved by requestServerInfo.
 */
package com.cysanex.model;

import android.content.Context;

import com.cysanex.bean.BaseBean;
import com.cysanex.bean.R_Adver;
import com.cysanex.bean.R_Version;
import com.cysanex.callback.HttpReqCallBack;
import com.cysanex.tangshanquan.R;
import com.lidroid.xutils.HttpUtils;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;

/**
 * Package: com.cysanex.model
 * Description: 广告
 */
public class AdverModel extends BaseModel {
    private HttpReqCallBack callBack; // 回调函数
    private Context context; // 上下文

    public AdverModel(Context context) {
        this.context = context;
    }

    @Override
    public void requestServerInfo(HttpReqCallBack callBack) {
        this.callBack = callBack;
        HttpUtils httpUtils = getHttpUtils();
        // No body fields are added beyond what getRequestParams supplies.
        RequestParams params = getRequestParams(context, HttpRequest.HttpMethod.POST);

        setSign(params, HttpRequest.HttpMethod.POST, context); // 签名

        // 发送请求
        httpUtils.send(
                HttpRequest.HttpMethod.POST,
                "http://api.sample.example/v1/Ad/GetAd.json",
                params,
                new RequestCallBack<String>() {
                    @Override
                    public void onFailure(HttpException error, String msg) {
                        handlerFailResponse(error, msg);
                    }

                    @Override
                    public void onSuccess(ResponseInfo<String> result) {
                        handlerSuccessResponse(result);
                    }
                }
        );
    }

    @Override
    public void handlerSuccessResponse(ResponseInfo<String> response) {
        // With a null context the parsed result is never delivered and no callback fires.
        if (context != null) {
            R_Adver res_param = new R_Adver();
            res_param = (R_Adver) BaseBean.jsonToObject(response.result, res_param);
            // When callBackSuccess returns false, ret 200 delivers the parsed R_Adver and any
            // other ret forwards ret, msg and the bean.
            if (!callBackSuccess(res_param, callBack, context, this)) {
                switch (res_param.ret) {
                    case 200:
                        // 获取成功
                        callBack.onSuccess(res_param);
                        break;
                    default:
                        // 失败
                        callBack.onFailure(res_param.ret, res_param.msg, res_param);
                        break;
                }
            }
        }
    }

    @Override
    public void handlerFailResponse(HttpException error, String msg) { // 出错
        if (context != null) {
            // Every network failure reports the fixed code 400 rather than the exception's code,
            // with a localized message and an empty R_Version as data; error and msg are not used.
            callBack.onFailure(
                    400, // 错误代码
                    context.getString(R.string.connect_internet_fail), // 失败信息
                    new R_Version() // 空数据
            );
        }
    }
}
