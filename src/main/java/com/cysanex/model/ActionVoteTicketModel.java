/*
 * Casts a vote for a player. requestServerInfo shows the progress dialog, posts aid, player_id and
 * uid with a signature, and routes the asynchronous result to handlerSuccessResponse or
 * handlerFailResponse. Both handlers dismiss the dialog and then report to the HttpReqCallBack
 * stored by requestServerInfo, but only while a context is present.
 */
package com.cysanex.model;

import android.content.Context;

import com.cysanex.bean.BaseBean;
import com.cysanex.bean.R_VoteTicket;
import com.cysanex.bean.S_VoteTicket;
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
 * Description: 投票
 */
public class ActionVoteTicketModel extends BaseModel {
    private HttpReqCallBack callBack; // 回调函数
    private MyProgressDialog mDialog; // dialog
    private Context context; // 引用传进来的实例
    private S_VoteTicket req_param; // 请求参数

    public ActionVoteTicketModel(Context context, S_VoteTicket param) {
        this.context = context;
        this.req_param = param;
        mDialog = new MyProgressDialog(context, "");
    }

    @Override
    public void requestServerInfo(HttpReqCallBack callBack) {
        this.callBack = callBack;
        HttpUtils httpUtils = getHttpUtils();
        RequestParams params = getRequestParams(context, HttpRequest.HttpMethod.POST);
        if (mDialog != null) {
            mDialog.show();
        }

        params.addBodyParameter("aid", req_param.aid);
        params.addBodyParameter("player_id", req_param.player_id);
        params.addBodyParameter("uid", req_param.uid);

        setSign(params, HttpRequest.HttpMethod.POST, context);

        // 发送请求
        httpUtils.send(
                HttpRequest.HttpMethod.POST,
                "http://api.sample.example/v1/Vote/Vote.json",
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
        // A null context skips every callback, though the dialog has already been closed.
        if (context != null) { // 判断上下文
            R_VoteTicket res_param = new R_VoteTicket();
            res_param = (R_VoteTicket) BaseBean.jsonToObject(response.result, res_param);
            // votePalyers is taken from the request, not from the JSON, and is set before
            // callBackSuccess. Success and server-error callbacks therefore both receive it, but
            // the empty bean from a network failure does not carry it.
            res_param.votePalyers = req_param.votePalyers;
            if (!callBackSuccess(res_param, callBack, context, this)) {
                // ret 200 reports the vote as successful; any other value forwards the server's
                // ret, msg and the parsed bean.
                switch (res_param.ret) {
                    case 200: // 投票成功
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
        if (mDialog != null) { // 取消dialog
            mDialog.dismiss();
        }
        if (context != null) {
            // Uses the exception's code and a localized connection-failure string instead of the
            // library's msg.
            callBack.onFailure(
                    error.getExceptionCode(), // 错误代码
                    context.getString(R.string.connect_internet_fail), // 失败信息
                    new R_VoteTicket() // 空数据
            );
        }
    }
}
