/*
 * Loads a page of players for a vote activity, with no progress dialog. requestServerInfo posts
 * the request bean's fields with a signature, and the asynchronous result reaches
 * handlerSuccessResponse or handlerFailResponse. Both report to the HttpReqCallBack that
 * requestServerInfo stored. Before the parsed response is passed on, it is tagged with the
 * request's direct and type.
 */
package com.cysanex.model;

import android.content.Context;

import com.cysanex.bean.BaseBean;
import com.cysanex.bean.R_ActionVotePalyerList;
import com.cysanex.bean.S_ActionVotePalyerList;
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
 * Description: 选手列表
 */
public class ActionVotePalyerListModel extends BaseModel {
    private HttpReqCallBack callBack;
    private Context context; // 引用传进来的实例
    private S_ActionVotePalyerList req_param; // 请求参数

    public ActionVotePalyerListModel(Context context, S_ActionVotePalyerList param) {
        this.context = context;
        this.req_param = param;
    }

    @Override
    public void requestServerInfo(HttpReqCallBack callBack) {
        this.callBack = callBack;
        HttpUtils httpUtils = getHttpUtils();
        RequestParams params = getRequestParams(context, HttpRequest.HttpMethod.POST);
        params.addBodyParameter("aid", req_param.aid);
        params.addBodyParameter("device_number", req_param.device_number);
        // Numeric fields are sent as decimal strings through string concatenation, so direct 1 and
        // page 2 become "1" and "2".
        params.addBodyParameter("direct", "" + req_param.direct);
        params.addBodyParameter("page", "" + req_param.page);
        params.addBodyParameter("type", "" + req_param.type);
        // keyword is sent only when it is non-null and non-empty, so a blank search leaves the
        // field out entirely instead of sending an empty value.
        if (req_param.keyword != null && !req_param.keyword.equals("")) {
            params.addBodyParameter("keyword", "" + req_param.keyword);
        }

        setSign(params, HttpRequest.HttpMethod.POST, context);
        httpUtils.send(
                HttpRequest.HttpMethod.POST,
                "http://api.sample.example/v1/Vote/PlayersList.json",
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
        if (context != null) { // 判断上下文
            R_ActionVotePalyerList res_param = new R_ActionVotePalyerList();
            res_param = (R_ActionVotePalyerList) BaseBean.jsonToObject(response.result, res_param);

            // 回传direct
            res_param.direct = req_param.direct;
            // direct and type are copied from the request after parsing, overwriting any values
            // the JSON gave. This happens before callBackSuccess, so both the success and the
            // server-error callbacks see which direct and type the page belongs to.
            res_param.type = req_param.type;

            // ret is examined only when callBackSuccess returns false. 200 delivers the tagged
            // bean; any other value forwards ret, msg and the bean.
            if (!callBackSuccess(res_param, callBack, context, this)) {
                switch (res_param.ret) {
                    case 200:
                        // 获取成功
                        callBack.onSuccess(res_param);
                        break;
                    default: // 失败
                        callBack.onFailure(res_param.ret, res_param.msg, res_param);
                        break;
                }
            }
        }
    }

    @Override
    public void handlerFailResponse(HttpException error, String msg) {
        // There is no dialog to dismiss here, and with a null context the failure is dropped
        // without any callback.
        if (context != null) {
            callBack.onFailure(
                    error.getExceptionCode(), // 错误代码
                    context.getString(R.string.connect_internet_fail), // 失败信息
                    new R_ActionVotePalyerList() // 空数据
            );
        }
    }
}
