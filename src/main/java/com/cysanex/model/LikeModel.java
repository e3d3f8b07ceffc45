/*
 * Sends a like or unlike for one object to the server and reports the outcome through an
 * HttpReqCallBack. requestServerInfo stores the callback, builds a signed POST from the S_Like
 * fields and hands it to xUtils. When the request completes, it reaches either handlerFailResponse
 * or handlerSuccessResponse. Both handlers copy status, actionHot and dynamic from the request
 * into the R_Like they pass on, so the caller gets back the values it sent however the request
 * ends.
 */
package com.cysanex.model;

import android.content.Context;
import android.content.Intent;

import com.cysanex.bean.BaseBean;
import com.cysanex.bean.R_Like;
import com.cysanex.bean.S_Like;
import com.cysanex.callback.HttpReqCallBack;
import com.cysanex.tangshanquan.LoginActivity;
import com.cysanex.tangshanquan.R;
import com.lidroid.xutils.HttpUtils;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;

/**
 * <p>点赞</p>
 */
public class LikeModel extends BaseModel {
    /**
     * Request values; status, actionHot and dynamic are copied into every R_Like this class
     * reports.
     */
    private S_Like req_param;
    private Context context;
    private HttpReqCallBack callBack;

    public LikeModel(Context context, S_Like req_param) {
        this.context = context;
        this.req_param = req_param;
    }

    @Override
    public void requestServerInfo(HttpReqCallBack callBack) {
        this.callBack = callBack;
        HttpUtils httpUtils = getHttpUtils();
        RequestParams params = getRequestParams(context, HttpRequest.HttpMethod.POST);

        // A null or empty uid sends nothing and opens LoginActivity instead; on that branch the
        // stored callback is never invoked.
        if (req_param.uid != null && !req_param.uid.equals("")) {
            params.addBodyParameter("uid", req_param.uid);
            params.addBodyParameter("o_id", req_param.o_id);
            params.addBodyParameter("type", req_param.type);
            // status is sent in its string form by concatenating it with an empty string.
            params.addBodyParameter("status", req_param.status + "");
            // Runs after every body parameter has been added, so it sees the complete parameter
            // set.
            setSign(params, HttpRequest.HttpMethod.POST, context);
            httpUtils.send(HttpRequest.HttpMethod.POST, "http://api.service.example/v1/Click/Click.json", params, new RequestCallBack<String>() {
                @Override
                public void onFailure(HttpException error, String msg) {
                    handlerFailResponse(error, msg);

                }

                @Override
                public void onSuccess(ResponseInfo<String> infoResult) {
                    handlerSuccessResponse(infoResult);
                }
            });
        } else {
            // not logged in: open the login screen instead
            Intent intent = new Intent();
            intent.setClass(context,
                    LoginActivity.class);
            context.startActivity(intent);

        }
    }

    @Override
    public void handlerFailResponse(HttpException error, String msg) {
        if (context != null) {
            R_Like r_Like = new R_Like();
            r_Like.status = req_param.status;
            r_Like.actionHot = req_param.actionHot;
            r_Like.dynamic = req_param.dynamic;
            // The reported code comes from the HttpException rather than a fixed value, and the
            // message is the generic connection-failure string.
            callBack.onFailure(error.getExceptionCode(), context.getResources().getString(R.string.connect_internet_fail), r_Like);
        }
    }

    @Override
    public void handlerSuccessResponse(ResponseInfo<String> infoResult) {
        if (context != null) {
            R_Like res_param = new R_Like();
            R_Like resp = (R_Like) BaseBean.jsonToObject(infoResult.result, res_param);
            resp.status = req_param.status;
            resp.dynamic = req_param.dynamic;
            resp.actionHot = req_param.actionHot;
            // ret is dispatched here only when callBackSuccess returns false. ret 200 is a
            // success; any other value goes to onFailure with the server's ret, msg and the parsed
            // response.
            if (!callBackSuccess(resp, callBack, context, this)) {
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

}
