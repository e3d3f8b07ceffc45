/*
 * Requests one page of a service category listing by sending c_id, lat, log, page_size and page,
 * and reports the parsed R_MerchantList through an HttpReqCallBack. When the request completes, it
 * reaches handlerFailResponse or handlerSuccessResponse. The success path copies direct from the
 * request into the response before any callback runs, so every parsed response the caller receives
 * carries the request's direct value.
 */
package com.cysanex.model;

import android.content.Context;

import com.cysanex.bean.BaseBean;
import com.cysanex.bean.R_MerchantList;
import com.cysanex.bean.S_MerchantList;
import com.cysanex.callback.HttpReqCallBack;
import com.cysanex.tangshanquan.R;
import com.lidroid.xutils.HttpUtils;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;

/**
 * ClassName: com.cysanex.model.MerchantListModel<br>
 */
public class MerchantListModel extends BaseModel {
    private S_MerchantList req_param;
    private Context context;
    private HttpReqCallBack callBack;

    public MerchantListModel(Context context, S_MerchantList req_param) {
        this.context = context;
        this.req_param = req_param;
    }

    @Override
    public void requestServerInfo(HttpReqCallBack callBack) {
        this.callBack = callBack;
        HttpUtils httpUtils = getHttpUtils();
        RequestParams params = getRequestParams(context, HttpRequest.HttpMethod.POST);
        params.addBodyParameter("c_id", req_param.c_id);
        params.addBodyParameter("lat", req_param.lat);
        params.addBodyParameter("log", req_param.log);
        params.addBodyParameter("page_size", req_param.page_size);
        // page is sent in string form through concatenation; page_size is passed as it is held.
        params.addBodyParameter("page", req_param.page + "");
        setSign(params, HttpRequest.HttpMethod.POST, context);
        httpUtils.send(HttpRequest.HttpMethod.POST, "http://api.service.example/v1/ServiceCategory/getServiceDetail.json", params, new RequestCallBack<String>() {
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
            // Every transport failure is reported as code 400 with an empty R_MerchantList, whose
            // direct is not set from the request.
            callBack.onFailure(400, context.getString(R.string.connect_internet_fail), new R_MerchantList());
        }
    }

    @Override
    public void handlerSuccessResponse(ResponseInfo<String> infoResult) {
        if (context != null) {
            R_MerchantList res_param = new R_MerchantList();
            R_MerchantList resp = (R_MerchantList) BaseBean.jsonToObject(infoResult.result, res_param);
            resp.direct = req_param.direct;
            // Dispatch by ret happens only when callBackSuccess returns false.
            if (!callBackSuccess(resp, callBack, context, this)) {
                switch (resp.ret) {
                    case 200:
                        callBack.onSuccess(resp);
                        break;
                    // ret 400 and every other non-200 ret are both reported as code 400 with the
                    // server's msg and the parsed response, so the caller can read the real ret
                    // only from that response.
                    case 400:
                        callBack.onFailure(400, resp.msg, resp);
                        break;
                    default:
                        callBack.onFailure(400, resp.msg, resp);
                        break;
                }
            }
        }
    }

}
