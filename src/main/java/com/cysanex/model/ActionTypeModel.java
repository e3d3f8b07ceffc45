/*
 * Requests the list of activity categories with a signed POST and reports the outcome through
 * HttpReqCallBack. requestServerInfo stores the callback, adds the page parameter, signs the
 * request and sends it. The library's hooks then forward to handlerSuccessResponse or
 * handlerFailResponse. No progress dialog is shown, so the caller handles any loading indicator.
 */
package com.cysanex.model;

import android.content.Context;

import com.cysanex.bean.BaseBean;
import com.cysanex.bean.R_ActionType;
import com.cysanex.bean.S_ActionType;
import com.cysanex.callback.HttpReqCallBack;
import com.cysanex.tangshanquan.R;
import com.lidroid.xutils.HttpUtils;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest.HttpMethod;

public class ActionTypeModel extends BaseModel {

    private Context context;
    private HttpReqCallBack callBack;
    private S_ActionType req_param;

    public ActionTypeModel(Context context,S_ActionType req_param) {
        this.context  = context;
        this.req_param = req_param;
    }

    @Override
    public void requestServerInfo(HttpReqCallBack callBack) {
        // The callback is kept in a field because the response arrives later. If one model is used
        // for two requests, only the latest callback is kept.
        this.callBack = callBack;
        HttpUtils httpTool = getHttpUtils();
        RequestParams params = getRequestParams(context, HttpMethod.POST);
        params.addBodyParameter("page", "-1");//请求全部活动分类
        setSign(params,HttpMethod.POST,context);
        httpTool.send(HttpMethod.POST, "http://api.activity-host.example/v1/Activity/GetActCategoryList.json", params, new RequestCallBack<String>() {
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
        // If context is null, the reply is discarded without any callback.
        if (null != context) {
            R_ActionType res_param = new R_ActionType();

            R_ActionType actionRes_param = (R_ActionType) BaseBean.jsonToObject(response.result, res_param);
            // ret is examined only when callBackSuccess returns false.
            if(!callBackSuccess(actionRes_param, callBack, context, this)){
                switch (actionRes_param.ret) {
                    case 200:
                        callBack.onSuccess(actionRes_param);
                        break;
                    default:
                        // Any ret other than 200 becomes onFailure with the server's code, its
                        // message and the parsed bean.
                        callBack.onFailure(actionRes_param.ret, actionRes_param.msg, actionRes_param);
                        break;
                }
            }
        }
    }

    @Override
    public void handlerFailResponse(HttpException error, String msg) {
        if (null != context) {
            // The failure carries the exception code, a fixed localized message and an empty bean,
            // so the result is never null.
            callBack.onFailure(error.getExceptionCode(), context.getString(R.string.connect_internet_fail),new R_ActionType());
        }
    }
}
