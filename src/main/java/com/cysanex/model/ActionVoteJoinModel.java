/*
 * Submits a sign-up for a vote activity. requestServerInfo checks the request bean's fields,
 * compresses each chosen image into a cache file, adds everything as POST body parameters, signs
 * them and sends them asynchronously. The library callback then routes to handlerSuccessResponse
 * or handlerFailResponse. Both close the progress dialog and report to the HttpReqCallBack stored
 * by requestServerInfo, so that method must run before either handler. Validation and image
 * failures answer synchronously through the same callback and return before the dialog is shown or
 * anything is sent.
 */
package com.cysanex.model;

import android.content.Context;
import android.graphics.Bitmap;

import com.cysanex.bean.BaseBean;
import com.cysanex.bean.R_ActionVoteJoin;
import com.cysanex.bean.S_ActionVoteSignUp;
import com.cysanex.callback.HttpReqCallBack;
import com.cysanex.tangshanquan.R;
import com.cysanex.utils.BitmapUtil;
import com.cysanex.utils.FileUtil;
import com.cysanex.utils.ScreenUtils;
import com.cysanex.utils.ValidateUtil;
import com.cysanex.view.MyProgressDialog;
import com.lidroid.xutils.HttpUtils;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;

import java.io.File;
import java.util.List;

/**
 * Package: com.cysanex.model
 * Description: 活动报名
 */
public class ActionVoteJoinModel extends BaseModel {
    /**
     * Set on each requestServerInfo call, and a later call replaces it; the handlers read this
     * field when the response arrives.
     */
    private HttpReqCallBack callBack; // 回调函数
    private MyProgressDialog mDialog; // dialog
    private Context context; // 引用传进来的实例
    private S_ActionVoteSignUp req_param; // 请求参数

    public ActionVoteJoinModel(Context context, S_ActionVoteSignUp param) {
        this.context = context;
        this.req_param = param;
        mDialog = new MyProgressDialog(context, "");
    }

    @Override
    public void requestServerInfo(HttpReqCallBack callBack) {
        this.callBack = callBack;
        HttpUtils httpUtils = getHttpUtils();
        RequestParams params = getRequestParams(context, HttpRequest.HttpMethod.POST);
        // The checks run in a fixed order and the first failing one wins, each reporting code 0
        // with an empty R_ActionVoteJoin. For example, a blank name together with a blank mobile
        // yields only the name message. aid, uid and extra are never checked.
        if (req_param.name == null || req_param.name.equals("")) { // 判断名字是否为空
            callBack.onFailure(0, "名称为空！", new R_ActionVoteJoin());
            return;
        } else if (req_param.nickname == null || req_param.nickname.equals("")) { // 判断昵称是否为空
            callBack.onFailure(0, "昵称为空！", new R_ActionVoteJoin());
            return;
        } else if (req_param.mobile == null || req_param.mobile.equals("")) { // 判断手机号是否为空
            callBack.onFailure(0, "手机号为空！", new R_ActionVoteJoin());
            return;
        } else if (req_param.code == null || req_param.code.equals("")) { // 判断验证码是否为空
            callBack.onFailure(0, "验证码为空！", new R_ActionVoteJoin());
            return;
        } else if (!ValidateUtil.isPhone(req_param.mobile)) { // 判断手机号是否正确
            callBack.onFailure(0, "手机号格式不正确！", new R_ActionVoteJoin());
            return;
        } else if (req_param.declaration == null || req_param.declaration.equals("")) { // 判断宣言是否为空
            callBack.onFailure(0, "宣言为空！", new R_ActionVoteJoin());
            return;
        } else if (req_param.paths == null || req_param.paths.isEmpty()) { // 判断是否上传一张图片
            callBack.onFailure(0, "请至少上传一张图片！", new R_ActionVoteJoin());
            return;
        }

        params.addBodyParameter("aid", req_param.aid);
        params.addBodyParameter("uid", req_param.uid);
        params.addBodyParameter("name", req_param.name);
        params.addBodyParameter("nickname", req_param.nickname);
        params.addBodyParameter("mobile", req_param.mobile);
        params.addBodyParameter("code", req_param.code);
        params.addBodyParameter("declaration", req_param.declaration);
        params.addBodyParameter("extra", req_param.extra);

        // Each path goes through BitmapUtil.revitionImageSize with the screen width and height, is
        // written to a cache file, and is attached in list order as image0, image1 and so on. For
        // example, two paths give image0 and image1.
        try { // 压缩图片并添加到参数
            int pathSize = req_param.paths.size();
            List<String> lists = req_param.paths;
            for (int i = 0; i < pathSize; i++) {
                String path = lists.get(i); // 获取路径
                Bitmap bitmap = BitmapUtil.revitionImageSize(
                        path,
                        ScreenUtils.getScreenWidth(context),
                        ScreenUtils.getScreenHeight(context)
                );
                // The suffix keeps its dot, so "/x/pic.jpg" gives ".jpg" and a cache name of the
                // current millis plus ".jpg". A path with no dot makes lastIndexOf return -1,
                // substring then throws, and the catch below reports the failure.
                String suffix = path.substring(path.lastIndexOf(".")); // 获取文件后缀
                String filePath = FileUtil.getImageAcachePath(context, System.currentTimeMillis() + suffix); // 获取缓存地址
                FileUtil.saveImage(bitmap, filePath, context); // 保存图片
                System.gc(); // 释放资源
                params.addBodyParameter("image" + i, new File(filePath)); // 添加参数
            }
        } catch (Exception e) { // 未知异常
            callBack.onFailure(400, "", null);
            return;
        }

        // Signing happens only after validation has passed and every text and image parameter has
        // been added.
        setSign(params, HttpRequest.HttpMethod.POST, context);
        if (mDialog != null) {
            mDialog.show();
        }
        httpUtils.send(
                HttpRequest.HttpMethod.POST,
                "http://api.sample.example/v1/Vote/EnterVote.json",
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
        // The dialog is dismissed before the context check, so it closes even when no callback is
        // made.
        if (mDialog != null) { // 取消dialog
            mDialog.dismiss();
        }
        if (context != null) {
            R_ActionVoteJoin res_param = new R_ActionVoteJoin();
            res_param = (R_ActionVoteJoin) BaseBean.jsonToObject(response.result, res_param);
            // ret is examined only when callBackSuccess returns false. 200 reports success; any
            // other value forwards the server's ret and msg along with the parsed bean.
            if (!callBackSuccess(res_param, callBack, context, this)) {
                switch (res_param.ret) { // 对返回信息进行判断
                    case 200: // 报名成功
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
            // Network failures report the library's exception code and a localized
            // connection-failure string instead of msg, with an empty bean as data.
            callBack.onFailure(
                    error.getExceptionCode(), // 错误代码
                    context.getString(R.string.connect_internet_fail), // 失败信息
                    new R_ActionVoteJoin() // 空数据
            );
        }
    }
}
