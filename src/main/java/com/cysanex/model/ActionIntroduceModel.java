/*
 * Fetches an activity's introduction by aid with a signed POST and reports the outcome through
 * HttpReqCallBack. requestServerInfo keeps the callback in a field, adds aid, signs the request
 * and sends it. The library's success and failure hooks forward to handlerSuccessResponse and
 * handlerFailResponse. No progress dialog is shown, so any loading indicator belongs to the
 * caller.
 */
package com.cysanex.model;

import android.content.Context;

import com.cysanex.bean.BaseBean;
import com.cysanex.bean.R_ActionIntroduce;
import com.cysanex.bean.S_ActionIntroduce;
import com.cysanex.callback.HttpReqCallBack;
import com.cysanex.tangshanquan.R;
import com.lidroid.xutils.HttpUtils;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest.HttpMethod;

public class ActionIntroduceModel extends BaseModel {

    private Context context;
    private HttpReqCallBack callBack;
    private S_ActionIntroduce req_param;

    public ActionIntroduceModel(Context context,S_ActionIntroduce req_param) {
        this.context  = context;
        this.req_param = req_param;
    }

    @Override
    public void requestServerInfo(HttpReqCallBack callBack) {
        // The callback is stored because the handlers run later. A second request on the same
        // model overwrites it.
        this.callBack = callBack;
        HttpUtils httpTool = getHttpUtils();
        RequestParams params = getRequestParams(context, HttpMethod.POST);
        params.addBodyParameter("aid", req_param.aid);
        setSign(params,HttpMethod.POST,context);
        httpTool.send(HttpMethod.POST, "http://api.activity-host.example/v1/Activity/GetActivityIntro.json", params, new RequestCallBack<String>() {
            public void onSuccess(ResponseInfo<String> response) {
                handlerSuccessResponse(response);
            }
            public void onFailure(HttpException error, String msg) {
                handlerFailResponse(error, msg);
            }
        });
    }

    @Override
    public void handlerSuccessResponse(ResponseInfo<String> response) {
        // If context is null, the reply is dropped and no callback fires.
        if (null != context) {
            R_ActionIntroduce res_param = new R_ActionIntroduce();

            R_ActionIntroduce actionRes_param = (R_ActionIntroduce) BaseBean.jsonToObject(response.result, res_param);
            // The reply goes to callBackSuccess first; ret is examined here only when that returns
            // false.
            if(!callBackSuccess(actionRes_param, callBack, context, this)){
                switch (actionRes_param.ret) {
                    case 200:
                        callBack.onSuccess(actionRes_param);
                        break;
                    default:
                        // Every ret other than 200 counts as a failure and carries the server's
                        // code, message and parsed bean.
                        callBack.onFailure(actionRes_param.ret, actionRes_param.msg, actionRes_param);
                        break;
                }
            }
        }
    }

    @Override
    public void handlerFailResponse(HttpException error, String msg) {
        if (null != context) {
            // Network errors use the exception code and a fixed localized message rather than msg,
            // with an empty bean as the result.
            callBack.onFailure(error.getExceptionCode(), context.getString(R.string.connect_internet_fail),new R_ActionIntroduce());
        }
    }
}
