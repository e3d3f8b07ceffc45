/*
 * Fetches one player's details for a vote activity. requestServerInfo shows the progress dialog,
 * posts aid and id with a signature, and hands the asynchronous result to handlerSuccessResponse
 * or handlerFailResponse. Both handlers dismiss the dialog and report to the HttpReqCallBack saved
 * by requestServerInfo, so that method must run first.
 */
package com.cysanex.model;

import android.content.Context;

import com.cysanex.bean.BaseBean;
import com.cysanex.bean.R_ActionVotePalyerDetails;
import com.cysanex.bean.S_ActionVotePalyerDetails;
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
 * Description: 选手详情
 */
public class ActionVotePalyerDetailsModel extends BaseModel {
    private HttpReqCallBack callBack;
    private MyProgressDialog mDialog; // dialog
    private Context context; // 引用传进来的实例
    private S_ActionVotePalyerDetails req_param; // 请求参数

    public ActionVotePalyerDetailsModel(Context context, S_ActionVotePalyerDetails param) {
        this.context = context;
        this.req_param = param;
        mDialog = new MyProgressDialog(context, "");
    }

    @Override
    public void requestServerInfo(HttpReqCallBack callBack) {
        this.callBack = callBack;
        HttpUtils httpUtils = getHttpUtils();
        RequestParams params = getRequestParams(context, HttpRequest.HttpMethod.POST);
        // The dialog is shown before any parameter is added, and only the two handlers close it.
        if (mDialog != null) {
            mDialog.show();
        }

        params.addBodyParameter("aid", req_param.aid);
        params.addBodyParameter("id", req_param.id);

        setSign(params, HttpRequest.HttpMethod.POST, context);

        httpUtils.send(
                HttpRequest.HttpMethod.POST,
                "http://api.sample.example/v1/Vote/PlayerDetail.json",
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
        // With no context nothing is reported, but the dialog has already been dismissed above.
        if (context != null) {
            R_ActionVotePalyerDetails res_param = new R_ActionVotePalyerDetails();
            res_param = (R_ActionVotePalyerDetails) BaseBean.jsonToObject(response.result, res_param);
            // ret is examined only when callBackSuccess returns false. 200 delivers the parsed
            // bean; any other value reports ret and msg with null data rather than the bean.
            if (!callBackSuccess(res_param, callBack, context, this)) {
                switch (res_param.ret) {
                    case 200: // 获取成功
                        callBack.onSuccess(res_param);
                        break;
                    default: // 失败
                        callBack.onFailure(res_param.ret, res_param.msg, null);
                        break;
                }
            }
        }
    }

    @Override
    public void handlerFailResponse(HttpException exception, String msg) {
        if (mDialog != null) { // 取消dialog
            mDialog.dismiss();
        }
        // Reports the library's exception code and a localized connection-failure message; the msg
        // argument is not used.
        if (context != null) { // 判断上下文是否存在
            callBack.onFailure(
                    exception.getExceptionCode(), // 错误代码
                    context.getString(R.string.connect_internet_fail), // 失败信息
                    new R_ActionVotePalyerDetails() // 空数据
            );
        }
    }
}
