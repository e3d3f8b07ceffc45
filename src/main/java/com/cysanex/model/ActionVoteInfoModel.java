/*
 * Loads one activity's vote information for a given user by sending aid and uid as a signed POST,
 * with a progress dialog shown meanwhile. The callback is stored, and the library's hooks forward
 * to handlerSuccessResponse and handlerFailResponse. Both handlers dismiss the dialog before
 * reporting. The reply text is rewritten before parsing and then passed to callBackSuccess. Only
 * when that returns false does ret choose between onSuccess and onFailure.
 */
package com.cysanex.model;

import android.content.Context;

import com.cysanex.bean.BaseBean;
import com.cysanex.bean.R_ActionVoteInfo;
import com.cysanex.bean.S_ActionVoteInfo;
import com.cysanex.callback.HttpReqCallBack;
import com.cysanex.tangshanquan.R;
import com.cysanex.view.MyProgressDialog;
import com.lidroid.xutils.HttpUtils;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest.HttpMethod;

public class ActionVoteInfoModel extends BaseModel {

    private Context context;
    private HttpReqCallBack callBack;
    private S_ActionVoteInfo req_param;
    private MyProgressDialog mDialog;

    public ActionVoteInfoModel(Context context,S_ActionVoteInfo req_param) {
        this.context  = context;
        this.req_param = req_param;
        mDialog = new MyProgressDialog(context,"");
    }

    @Override
    public void requestServerInfo(final HttpReqCallBack callBack) {
        this.callBack = callBack;
        HttpUtils httpTool = getHttpUtils();
        RequestParams params = getRequestParams(context, HttpMethod.POST);

        if(mDialog != null){
            // The dialog is shown before the request is built, and both handlers dismiss it first
            // thing.
            mDialog.show();
        }

        params.addBodyParameter("aid", req_param.aid);
        params.addBodyParameter("uid", req_param.uid);
        setSign(params,HttpMethod.POST,context);
        httpTool.send(HttpMethod.POST, "http://api.activity-host.example/v1/Vote/VoteInfo.json", params, new RequestCallBack<String>() {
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
        if(mDialog != null){
            mDialog.dismiss();
        }
        if (null != context) {
            R_ActionVoteInfo res_param = new R_ActionVoteInfo();
            // empty JSON arrays become null before parsing
            R_ActionVoteInfo actionRes_param = (R_ActionVoteInfo) BaseBean.jsonToObject(response.result.replaceAll("\\[\\]","null"), res_param);
            if(!callBackSuccess(actionRes_param, callBack, context, this)){
                switch (actionRes_param.ret) {
                    case 200:
                        // Only ret 200 yields onSuccess, with the parsed bean.
                        callBack.onSuccess(actionRes_param);
                        break;
                    default:
                        // The result is null here, so callers can use only the code and the
                        // message.
                        callBack.onFailure(actionRes_param.ret,actionRes_param.msg,null);

                }
            }
        }
    }

    @Override
    public void handlerFailResponse(HttpException error, String msg) {
        if(mDialog != null){
            mDialog.dismiss();
        }
        // The dialog is already dismissed at this point, but with a null context no callback
        // fires.
        if (null != context) {
            // The failure carries a fixed localized message rather than msg, plus an empty bean.
            callBack.onFailure(error.getExceptionCode(), context.getString(R.string.connect_internet_fail),new R_ActionVoteInfo());
        }
    }
}
