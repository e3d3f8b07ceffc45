/*
 * Fetches one page of a user's activities of a given type and reports the parsed R_MyAction
 * through an HttpReqCallBack. requestServerInfo posts uid, type and page, and the request's
 * completion reaches handlerFailResponse or handlerSuccessResponse. The success path copies direct
 * from the request into the response before callBackSuccess is consulted, then routes ret 200 to
 * onSuccess and other values to onFailure.
 */
package com.cysanex.model;

import android.content.Context;

import com.cysanex.bean.BaseBean;
import com.cysanex.bean.R_MyAction;
import com.cysanex.bean.S_MyAction;
import com.cysanex.callback.HttpReqCallBack;
import com.cysanex.tangshanquan.R;
import com.lidroid.xutils.HttpUtils;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;

/**
 * ClassName: com.cysanex.model.MyActionModel<br>
 */
public class MyActionModel extends BaseModel {
    private S_MyAction req_param;
    private Context context;
    private HttpReqCallBack callBack;

    public MyActionModel(Context context, S_MyAction req_param) {
        this.context = context;
        this.req_param = req_param;
    }

    @Override
    public void requestServerInfo(HttpReqCallBack callBack) {
        this.callBack = callBack;
        HttpUtils httpUtils = getHttpUtils();
        RequestParams params = getRequestParams(context, HttpRequest.HttpMethod.POST);
        params.addBodyParameter("uid", req_param.uid);
        // type and page are sent in string form through concatenation; uid is sent as held.
        params.addBodyParameter("type", req_param.type + "");
        params.addBodyParameter("page", req_param.page + "");
        setSign(params, HttpRequest.HttpMethod.POST, context);
        httpUtils.send(HttpRequest.HttpMethod.POST, "http://api.service.example/v1/Activity/GetMyActivity.json", params, new RequestCallBack<String>() {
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
        if (context != null) {
            // The code is fixed at 400 for every transport failure, with an empty R_MyAction whose
            // direct is not set.
            callBack.onFailure(400, context.getString(R.string.connect_internet_fail), new R_MyAction());
        }
    }

    @Override
    public void handlerSuccessResponse(ResponseInfo<String> infoResult) {
        if (context != null) {
            R_MyAction res_param = new R_MyAction();
            R_MyAction resp = (R_MyAction) BaseBean.jsonToObject(infoResult.result, res_param);
            resp.direct = req_param.direct;
            if (!callBackSuccess(resp, callBack, context, this)) {
                switch (resp.ret) {
                    case 200:
                        callBack.onSuccess(resp);
                        break;
                    default:
                        // Non-200 results keep the server's ret and msg but pass null, so the
                        // direct value copied above does not reach the caller on this path.
                        callBack.onFailure(resp.ret, resp.msg, null);
                        break;
                }
            }
        }
    }

}
