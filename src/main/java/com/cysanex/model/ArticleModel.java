/*
 * Fetches one article by id. requestServerInfo shows the progress dialog, posts the id with a
 * signature, and routes the asynchronous result to handlerSuccessResponse or handlerFailResponse.
 * Both dismiss the dialog and report through the HttpReqCallBack stored by requestServerInfo.
 */
package com.cysanex.model;

import android.content.Context;

import com.cysanex.bean.BaseBean;
import com.cysanex.bean.R_Article;
import com.cysanex.callback.HttpReqCallBack;
import com.cysanex.tangshanquan.R;
import com.cysanex.view.MyProgressDialog;
import com.lidroid.xutils.HttpUtils;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;

/**
 * Package: com.cysanex.model
 * Description: 获取文章
 */
public class ArticleModel extends BaseModel {
    private HttpReqCallBack callBack;
    private Context context;
    /**
     * The article id, sent as the id body parameter; it is not checked before sending.
     */
    private String req_param;
    private MyProgressDialog mDialog;

    public ArticleModel(Context context, String param) {
        this.context = context;
        this.req_param = param;
        mDialog = new MyProgressDialog(context, "");
    }

    @Override
    public void requestServerInfo(HttpReqCallBack callBack) {
        this.callBack = callBack;
        HttpUtils httpUtils = getHttpUtils();
        RequestParams params = getRequestParams(context, HttpRequest.HttpMethod.POST);

        // The dialog opens before the id is added and signed, and only the two handlers close it.
        if (mDialog != null) {
            mDialog.show();
        }

        params.addBodyParameter("id", req_param);

        setSign(params, HttpRequest.HttpMethod.POST, context);
        httpUtils.send(
                HttpRequest.HttpMethod.POST,
                "http://api.sample.example/v1/Article/SelArticle.json",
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
        if (mDialog != null) {
            mDialog.dismiss();
        }
        if (context != null) {
            R_Article res_param = new R_Article();
            res_param = (R_Article) BaseBean.jsonToObject(response.result, res_param);
            // ret is examined only when callBackSuccess returns false. 200 delivers the parsed
            // R_Article; any other value reports ret and msg with null data.
            if (!callBackSuccess(res_param, callBack, context, this)) {
                switch (res_param.ret) {
                    case 200:
                        callBack.onSuccess(res_param);
                        break;
                    default:
                        callBack.onFailure(res_param.ret, res_param.msg, null);
                        break;
                }
            }
        }
    }

    @Override
    public void handlerFailResponse(HttpException error, String msg) {
        if (mDialog != null) { // 取消dialog
            mDialog.dismiss();
        }
        if (context != null) {
            // Network failures report the exception's code, a localized connection-failure string
            // and an empty R_Article.
            callBack.onFailure(
                    error.getExceptionCode(), // 错误代码
                    context.getString(R.string.connect_internet_fail), // 失败信息
                    new R_Article() // 空数据
            );
        }
    }
}
