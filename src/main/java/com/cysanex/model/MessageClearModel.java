/*
 * Asks the server to clear all messages for one user id and reports the result through an
 * HttpReqCallBack. A progress dialog created in the constructor is shown just before the request
 * is sent, and both handlers dismiss it first. The success path parses an R_MessageClear; when
 * callBackSuccess returns false, ret 200 goes to onSuccess and any other value to onFailure.
 */
package com.cysanex.model;

import android.content.Context;

import com.cysanex.bean.BaseBean;
import com.cysanex.bean.R_MessageClear;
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
 * ClassName: com.cysanex.model.MessageClearModel<br>
 */
public class MessageClearModel extends BaseModel {
    private String req_param;
    private Context context;
    private HttpReqCallBack callBack;
    private MyProgressDialog mDialog;

    public MessageClearModel(Context context, String req_param) {
        this.context = context;
        this.req_param = req_param;
        mDialog = new MyProgressDialog(context, "");
    }

    @Override
    public void requestServerInfo(HttpReqCallBack callBack) {
        this.callBack = callBack;
        HttpUtils httpUtils = getHttpUtils();
        RequestParams params = getRequestParams(context, HttpRequest.HttpMethod.POST);
        // uid is the whole String given to the constructor; it is not checked for empty before
        // sending.
        params.addBodyParameter("uid", req_param);
        setSign(params, HttpRequest.HttpMethod.POST, context);
        if (mDialog != null) {
            mDialog.show();
        }
        httpUtils.send(HttpRequest.HttpMethod.POST, "http://api.service.example/v1/NewMessages/ClearAllMessages.json", params,
                new RequestCallBack<String>() {
                    @Override
                    public void onFailure(HttpException error, String msg) {
                        handlerFailResponse(error, msg);
                    }

                    @Override
                    public void onSuccess(ResponseInfo<String> infoResult) {
                        handlerSuccessResponse(infoResult);
                    }
                });
    }

    @Override
    public void handlerFailResponse(HttpException error, String msg) {
        // The dialog is dismissed before the context check, so it closes even when context is null
        // and no callback is made.
        if (mDialog != null) {
            mDialog.dismiss();
        }
        if (context != null) {
            // The code is fixed at 400, and an empty R_MessageClear is passed rather than null.
            callBack.onFailure(400, context.getString(R.string.connect_internet_fail), new R_MessageClear());
        }
    }

    @Override
    public void handlerSuccessResponse(ResponseInfo<String> infoResult) {
        if (mDialog != null) {
            mDialog.dismiss();
        }
        if (context != null) {
            R_MessageClear res_param = new R_MessageClear();
            R_MessageClear resp = (R_MessageClear) BaseBean.jsonToObject(infoResult.result, res_param);
            if (!callBackSuccess(resp, callBack, context, this)) {
                switch (resp.ret) {
                    case 200:
                        callBack.onSuccess(resp);
                        break;
                    default:
                        // A server rejection keeps the server's ret and msg but passes no response
                        // object, unlike the failure path above.
                        callBack.onFailure(resp.ret, resp.msg, null);
                        break;
                }
            }
        }
    }

}
