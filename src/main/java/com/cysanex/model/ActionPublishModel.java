/*
 * Publishes a new activity. It checks the phone number in the request bean, then sends the
 * activity's fields as a signed POST while a progress dialog is shown. A validation error goes to
 * paramIllegal with a null result, and nothing is sent. A valid request is answered later through
 * handlerSuccessResponse or handlerFailResponse, and each of these dismisses the dialog first.
 * Server-side failures pass a null result to onFailure, and network failures pass the library's
 * own message.
 */
package com.cysanex.model;

import android.content.Context;

import com.cysanex.bean.BaseBean;
import com.cysanex.bean.R_ActionPublish;
import com.cysanex.bean.S_ActionPublish;
import com.cysanex.callback.HttpReqCallBack;
import com.cysanex.tangshanquan.R;
import com.cysanex.utils.Base64Utils;
import com.cysanex.utils.ValidateUtil;
import com.cysanex.view.MyProgressDialog;
import com.lidroid.xutils.HttpUtils;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest.HttpMethod;

public class ActionPublishModel extends BaseModel {

    private Context context;
    private HttpReqCallBack callBack;
    private S_ActionPublish req_param;
    private MyProgressDialog mDialog;

    public ActionPublishModel(Context context,S_ActionPublish req_param) {
        this.context  = context;
        this.req_param = req_param;
        mDialog = new MyProgressDialog(context,"");
    }

    @Override
    public void requestServerInfo(final HttpReqCallBack callBack) {
        // The callback is stored before validation, because paramIllegal is called directly on the
        // argument while the later handlers read this field.
        this.callBack = callBack;
        HttpUtils httpTool = getHttpUtils();
        // The params are built before validation, so a rejected request still creates them but
        // never sends them.
        RequestParams params = getRequestParams(context, HttpMethod.POST);

        // A null or empty mobile is rejected first; only a non-empty value is checked with
        // ValidateUtil.isPhone.
        if(req_param.mobile == null || req_param.mobile.equals("")){
            callBack.paramIllegal(context.getResources().getString(R.string.phone_null), null);
        }else{
            if(!ValidateUtil.isPhone(req_param.mobile)){
                callBack.paramIllegal(context.getResources().getString(R.string.phone_format_error), null);
            }else{
                params.addBodyParameter("uid",req_param.uid);
                params.addBodyParameter("sponsor",req_param.sponsor);
                params.addBodyParameter("title",req_param.title);
                params.addBodyParameter("cid",req_param.cid);
                params.addBodyParameter("type",req_param.type);
                params.addBodyParameter("mobile",req_param.mobile);
                // Only the first ten characters of each time value's string form are sent, e.g.
                // 1500000000123 becomes "1500000000".
                params.addBodyParameter("start_time",(""+req_param.start_time).substring(0,10));
                params.addBodyParameter("end_time",(""+req_param.end_time).substring(0,10));
                params.addBodyParameter("people_num",req_param.people_num);
                params.addBodyParameter("need_pay",req_param.need_pay);
                params.addBodyParameter("price",req_param.price);
                params.addBodyParameter("pay_type",req_param.pay_type);
                // Latitude and longitude are turned into strings here by concatenating them with
                // an empty string.
                params.addBodyParameter("lat",""+req_param.lat);
                params.addBodyParameter("log",""+req_param.log);
                params.addBodyParameter("address",req_param.address);
                params.addBodyParameter("tags",req_param.tags);
                params.addBodyParameter("posters",req_param.posters_json);
                // The intro text is turned into bytes with the default charset and then
                // Base64-encoded.
                params.addBodyParameter("intro", Base64Utils.encode(req_param.introw.getBytes()));

                // The dialog is shown only after validation passes, so neither paramIllegal path
                // leaves a dialog open.
                if(mDialog != null){
                    mDialog.show();
                }

                setSign(params,HttpMethod.POST,context);
                httpTool.send(HttpMethod.POST, "http://api.activity-host.example/v1/Activity/AddActivity.json", params, new RequestCallBack<String>() {
                    public void onSuccess(ResponseInfo<String> response) {
                        handlerSuccessResponse(response);
                    }
                    public void onFailure(HttpException error, String msg) {
                        handlerFailResponse(error, msg);
                    }
                });
            }
        }
    }

    @Override
    public void handlerSuccessResponse(ResponseInfo<String> response) {
        if(mDialog != null){
            mDialog.dismiss();
        }
        if (null != context) {
            R_ActionPublish res_param = new R_ActionPublish();

            R_ActionPublish actionPublishRes_param = (R_ActionPublish) BaseBean.jsonToObject(response.result, res_param);
            // ret is examined only when callBackSuccess returns false for the parsed reply.
            if(!callBackSuccess(actionPublishRes_param, callBack, context, this)){
                switch (actionPublishRes_param.ret) {
                    case 200:
                        callBack.onSuccess(actionPublishRes_param);
                        break;
                    default:
                        // The result is null here, so the code and message are all a caller can
                        // use to describe the failure.
                        callBack.onFailure(actionPublishRes_param.ret,actionPublishRes_param.msg,null);

                }
            }
        }
    }

    @Override
    public void handlerFailResponse(HttpException error, String msg) {
        if(mDialog != null){
            mDialog.dismiss();
        }
        if (null != context) {
            // This passes the HTTP library's own msg rather than a localized string, together with
            // an empty bean.
            callBack.onFailure(error.getExceptionCode(), msg,new R_ActionPublish());
        }
    }
}
