/*
 * Tells the server that a user id is logging out and reports the result through an
 * HttpReqCallBack. requestServerInfo posts the signed user id, and the request's completion
 * reaches one of the two handlers, each of which builds an R_LoginOut for the callback. Unlike the
 * other models here, the success path has no callBackSuccess check, so the parsed ret alone
 * decides between onSuccess and onFailure.
 */
package com.cysanex.model;

import android.content.Context;

import com.cysanex.bean.BaseBean;
import com.cysanex.bean.R_LoginOut;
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
 * <p>退出登录</p>
 */
public class LoginOutModel extends BaseModel {
    /**
     * The user id itself, sent as user_id; it is not checked for null or empty before sending.
     */
    private String req_param;
    private Context context;
    private HttpReqCallBack callBack;
    private MyProgressDialog mDialog;

    public LoginOutModel(Context context, String req_param) {
        this.context = context;
        this.req_param = req_param;
    }

    @Override
    public void requestServerInfo(HttpReqCallBack callBack) {
        this.callBack = callBack;
        HttpUtils httpUtils = getHttpUtils();
        RequestParams params = getRequestParams(context, HttpRequest.HttpMethod.POST);
        params.addBodyParameter("user_id", req_param);
        setSign(params, HttpRequest.HttpMethod.POST, context);
        httpUtils.send(HttpRequest.HttpMethod.POST, "http://api.service.example/v1/UserInfo/Logout.json", params, new RequestCallBack<String>() {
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
        if (mDialog != null) {
            mDialog.dismiss();
        }
        if (context != null) {
            // The code is fixed at 400, and an empty R_LoginOut is passed rather than null.
            callBack.onFailure(400, context.getResources().getString(R.string.connect_internet_fail), new R_LoginOut());
        }
    }

    @Override
    public void handlerSuccessResponse(ResponseInfo<String> infoResult) {
        if (mDialog != null) {
            mDialog.dismiss();
        }
        if (context != null) {
            R_LoginOut res_param = new R_LoginOut();
            R_LoginOut resp = (R_LoginOut) BaseBean.jsonToObject(infoResult.result, res_param);
            // ret 200 goes to onSuccess; any other value goes to onFailure with the server's ret,
            // msg and the parsed response.
            switch (resp.ret) {
                case 200:
                    callBack.onSuccess(resp);
                    break;
                default:
                    callBack.onFailure(resp.ret, resp.msg, resp);
                    break;
            }
        }
    }

}
