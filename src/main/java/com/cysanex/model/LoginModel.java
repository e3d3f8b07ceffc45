/*
 * Checks a phone number and password on the device, then posts them with a device number to the
 * login service and reports the result through an HttpReqCallBack. Invalid input never reaches the
 * network and is reported through paramIllegal. A progress dialog is shown only once validation
 * passes, and whichever handler the request's completion reaches dismisses it. On ret 200 the
 * returned data is cached through UserInfo before onSuccess runs, and then the static
 * OnLoginSuccessListener, if one is set, is notified.
 */
package com.cysanex.model;

import android.content.Context;

import com.cysanex.bean.BaseBean;
import com.cysanex.bean.R_Login;
import com.cysanex.bean.S_Login;
import com.cysanex.bean.UserInfo;
import com.cysanex.callback.HttpReqCallBack;
import com.cysanex.tangshanquan.R;
import com.cysanex.utils.ValidateUtil;
import com.cysanex.view.MyProgressDialog;
import com.lidroid.xutils.HttpUtils;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;

/**
 * <p>登陆</p>
 */
public class LoginModel extends BaseModel {
    private S_Login req_param;
    private Context context;
    private HttpReqCallBack callBack;
    private MyProgressDialog mDialog;

    public LoginModel(Context context, S_Login req_param) {
        this.context = context;
        this.req_param = req_param;
        mDialog = new MyProgressDialog(context, "");
    }

    @Override
    public void requestServerInfo(HttpReqCallBack callBack) {
        this.callBack = callBack;
        HttpUtils httpUtils = getHttpUtils();
        RequestParams params = getRequestParams(context, HttpRequest.HttpMethod.POST);
        // The checks run in this order and stop at the first failure: missing mobile, bad phone
        // format, missing password, bad password format. Each failure reports a string resource
        // with null data and sends no request.
        if (req_param.mobile == null || req_param.mobile.equals("")) {
            callBack.paramIllegal(context.getResources().getString(R.string.phone_null), null);
        } else if (!ValidateUtil.isPhone(req_param.mobile)) {
            callBack.paramIllegal(context.getResources().getString(R.string.phone_format_error), null);
        } else if (req_param.pwd == null || req_param.pwd.equals("")) {
            callBack.paramIllegal(context.getResources().getString(R.string.pwd_null), null);
        } else if (!ValidateUtil.isPwdFormat(req_param.pwd)) {
            callBack.paramIllegal(context.getResources().getString(R.string.pwd_format_error), null);
        } else {
            if (mDialog != null) {
                mDialog.show();
            }
            params.addBodyParameter("mobile", req_param.mobile);
            params.addBodyParameter("pwd", req_param.pwd);
            params.addBodyParameter("device_number", req_param.device_number);
            setSign(params, HttpRequest.HttpMethod.POST, context);
            httpUtils.send(HttpRequest.HttpMethod.POST, "https://api.service.example/v1/UserInfo/CheckPhoneLogin.json", params, new RequestCallBack<String>() {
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
    }

    @Override
    public void handlerFailResponse(HttpException error, String msg) {
        if (mDialog != null) {
            mDialog.dismiss();
        }
        if (context != null) {
            // The code is always 400 here, whatever the HttpException says, and no response object
            // is passed.
            callBack.onFailure(400, context.getResources().getString(R.string.connect_internet_fail), null);
        }
    }

    @Override
    public void handlerSuccessResponse(ResponseInfo<String> infoResult) {
        if (context != null) {
            // Unlike on the failure path, the dialog is dismissed only when context is non-null.
            if (mDialog != null) {
                mDialog.dismiss();
            }
            // The replacement below is purely textual and hits every [] in the body, including any
            // inside string values; for example, {"ret":400,"data":[]} is parsed as
            // {"ret":400,"data":null}.
            R_Login res_param = new R_Login();
            // empty JSON arrays are turned into null before parsing
            R_Login resp = (R_Login) BaseBean.jsonToObject(infoResult.result.replaceAll("\\[\\]", "null"), res_param);
            if (!callBackSuccess(resp, callBack, context, this)) {
                switch (resp.ret) {
                    case 200:
                        // The user data goes to UserInfo.putAcache before onSuccess and the
                        // listener are called.
                        UserInfo.putAcache(resp.data, context);
                        callBack.onSuccess(resp);
                        if (listener != null) {
                            listener.onLoginSucccess();
                        }
                        break;
                    default:
                        // A server-side rejection passes on the server's ret and msg but no
                        // response object.
                        callBack.onFailure(resp.ret, resp.msg, null);
                        break;
                }
            }
        }
    }

    /**
     * Because it is static, one listener is shared by every LoginModel instance. Assigning it
     * replaces any earlier listener, and it is notified after onSuccess on each successful login.
     */
    public static OnLoginSuccessListener listener;

    public interface OnLoginSuccessListener {
        void onLoginSucccess();
    }

}
