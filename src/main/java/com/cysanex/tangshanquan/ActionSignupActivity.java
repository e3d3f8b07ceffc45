/*
 * Collects an activity sign-up form, optional photos and, when the event charges, a payment, then
 * returns join_status 0 to the caller. onCreate requests the form fields; that response fills
 * LinearLayoutField, sets is_pay and may show the image section. Submit checks the fields, asks
 * for a pay type when is_pay is 1, uploads any images, then posts the sign-up with the uploaded
 * image JSON. The sign-up response either starts WeChat or Alipay payment or finishes directly;
 * Alipay results come back through mHandler and WeChat results through a local broadcast.
 */
package com.cysanex.tangshanquan;

import android.annotation.SuppressLint;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.content.LocalBroadcastManager;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.alibaba.fastjson.JSONObject;
import com.cysanex.adapter.ImageAdapter;
import com.cysanex.base.BaseTitleActivity;
import com.cysanex.bean.BaseBean;
import com.cysanex.bean.Order;
import com.cysanex.bean.R_ActionSignUpField;
import com.cysanex.bean.R_ActionSignup;
import com.cysanex.bean.R_UpdateImage;
import com.cysanex.bean.S_ActionSignUp;
import com.cysanex.bean.S_ActionSignUpField;
import com.cysanex.bean.UserInfo;
import com.cysanex.bean.WXOrder;
import com.cysanex.callback.HttpReqCallBack;
import com.cysanex.model.ActionSignupFieldModel;
import com.cysanex.model.ActionSignupModel;
import com.cysanex.model.UpdateImageModel;
import com.cysanex.pay.zhifubao.PayResult;
import com.cysanex.utils.FileUtil;
import com.cysanex.utils.GlobalTools;
import com.cysanex.utils.KeyBoardUtils;
import com.cysanex.utils.WXUtil;
import com.cysanex.utils.ZFBUtil;
import com.cysanex.view.LinearLayoutField;
import com.cysanex.view.NoScrollGridView;
import com.cysanex.view.PayPopWindow;
import com.cysanex.view.PicturePopWindow;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * 活动报名
 */
public class ActionSignupActivity extends BaseTitleActivity implements HttpReqCallBack,
        ImageAdapter.OnImageClickListener, View.OnClickListener, PayPopWindow.OnPayItemClickListener {

    /**
     * Custom view filled with the server's field list by setData; check() and getTextMap() give
     * validation and the entered values for the sign-up.
     */
    private LinearLayoutField llf_action_field;
    private LinearLayout ll_img;
    private TextView tv_img;
    private NoScrollGridView gv_img;
    private TextView tv_submit;

    /**
     * Activity id from the "id" extra, sent with both the field request and the sign-up request.
     */
    private String aid;

    /**
     * Request objects kept as fields and refilled before each call, so a repeated submit
     * overwrites the earlier values.
     */
    private S_ActionSignUpField s_ActionSignUpField = new S_ActionSignUpField();
    private S_ActionSignUp s_ActionSignUp = new S_ActionSignUp();
    private ImageAdapter imageAdapter;

    private PicturePopWindow picturePopWindow;
    private PayPopWindow payPopWindow;
    private List<R_ActionSignUpField.Field> fields;

    /**
     * Copied from the field response; 1 makes submit open the pay picker, while onSuccess starts
     * payment for any value above 0.
     */
    private int is_pay;
    private int is_image;

    /**
     * Stays NOPAY unless the user picks an option in the pay popup; its enum name is sent as
     * pay_type.
     */
    private GlobalTools.PayType payType = GlobalTools.PayType.NOPAY;

    private static final int SDK_PAY_FLAG = 1;
    private static final int SDK_CHECK_FLAG = 2;
    /**
     * Result code set by finishSignUp, compared by the caller in its onActivityResult.
     */
    public static int resultCode = 10021;

    @SuppressLint("HandlerLeak")
    private Handler mHandler = new Handler() {
        @SuppressWarnings("unused")
        public void handleMessage(android.os.Message msg) {
            switch (msg.what) {
                case SDK_PAY_FLAG: {
                    PayResult payResult = new PayResult((String) msg.obj);
                    String resultInfo = payResult.getResult();
                    String resultStatus = payResult.getResultStatus();

                    // Only status 9000, shown as success, returns the join result; 8000 and every
                    // other status close the screen without setResult, so the caller sees no
                    // completed sign-up.
                    if (TextUtils.equals(resultStatus, "9000")) {
                        Toast.makeText(ActionSignupActivity.this, "支付成功",
                                Toast.LENGTH_SHORT).show();
                        finishSignUp();
                    } else {
                        // 判断resultStatus 为9000则代表支付成功
                        if (TextUtils.equals(resultStatus, "8000")) {
                            Toast.makeText(ActionSignupActivity.this, "支付结果确认中",
                                    Toast.LENGTH_SHORT).show();

                        } else {
                            Toast.makeText(ActionSignupActivity.this, "支付失败",
                                    Toast.LENGTH_SHORT).show();

                        }
                        finish();
                    }
                    break;
                }
                case SDK_CHECK_FLAG: {
                    Toast.makeText(ActionSignupActivity.this,
                            "检查结果为：" + msg.obj, Toast.LENGTH_SHORT).show();
                    break;
                }
                default:
                    break;
            }
        }
    };

    WeiXinBroadcastReceiver weiXinBroadcastReceiver;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.action_signup);

        setCustomTitle();

        initView();
        initData();
        initBroadcast();
    }

    @Override
    protected void onDestroy() {
        // Removes the receiver added in initBroadcast so the local broadcast manager no longer
        // holds this activity.
        LocalBroadcastManager.getInstance(this).unregisterReceiver(weiXinBroadcastReceiver);
        super.onDestroy();
    }

    private void initView() {
        llf_action_field = (LinearLayoutField) findViewById(R.id.llf_action_field);
        ll_img = (LinearLayout) findViewById(R.id.ll_img);
        tv_img = (TextView) findViewById(R.id.tv_img);
        gv_img = (NoScrollGridView) findViewById(R.id.gv_img);
        tv_submit = (TextView) findViewById(R.id.tv_submit);
    }

    private void initData() {
        img_back.setVisibility(View.VISIBLE);
        txt_tab_title.setText(R.string.action_join);

        aid = getIntent().getStringExtra("id");

        tv_submit.setOnClickListener(this);

        picturePopWindow = new PicturePopWindow(this);
        payPopWindow = new PayPopWindow(this);
        payPopWindow.setOnPayItemClickListener(this);

        // Adapter starts empty with a cap of 5 images; the same 5 sizes the picker request in
        // onAddImageClick.
        imageAdapter = new ImageAdapter(this, new ArrayList<String>(), 5);
        imageAdapter.setOnImageClickListener(this);
        gv_img.setAdapter(imageAdapter);
        System.gc();

        reqActionSignUpField();
    }

    private void initBroadcast() {
        IntentFilter filter = new IntentFilter();
        filter.setPriority(1000);
        filter.addAction("weixin_pay");
        weiXinBroadcastReceiver = new WeiXinBroadcastReceiver();
        // 支付结果只在应用内传递（WXUtil 发出），别的应用发不进来
        LocalBroadcastManager.getInstance(this).registerReceiver(weiXinBroadcastReceiver, filter);
    }

    public class WeiXinBroadcastReceiver extends BroadcastReceiver {

        // 广播接收器
        @Override
        public void onReceive(Context context, Intent intent) {
            // A missing result extra defaults to 0, which is handled like a failed payment and
            // closes without setResult.
            int result = intent.getIntExtra("result", 0);
            // 返回结果
            if (result == 1) {
                finishSignUp();
            }else{
                finish();
            }
        }
    }

    /**
     * Single exit for a completed sign-up: unpaid events, Alipay success and WeChat success all
     * pass through here, returning join_status 0 with resultCode.
     */
    private void finishSignUp(){
        Intent intent = new Intent();
        intent.putExtra("join_status", 0);
        setResult(resultCode, intent);
        finish();
    }

    @Override
    public void onAddImageClick(int position) {
        // Hides the soft keyboard before the picture popup opens.
        KeyBoardUtils.closeKeybord(new EditText(this), this);
        // Remaining slots passed to the picker, for example 3 entries in the adapter gives 5 - 3 +
        // 1 = 3.
        picturePopWindow.show(5 - imageAdapter.getCount() + 1);
    }

    @Override
    public void onDeleteImageClick(int position, String path) {
        imageAdapter.deleteImage(position);
    }

    // 报名字段
    private void reqActionSignUpField() {
        s_ActionSignUpField.aid = aid;
        ActionSignupFieldModel model = new ActionSignupFieldModel(this, s_ActionSignUpField);
        model.requestServerInfo(this);
    }

    // 上传图片
    private void reqUpdateImage(List<String> paths) {
        // With no images there is nothing to upload, so the sign-up is sent at once with an empty
        // image_json; otherwise the R_UpdateImage branch of onSuccess continues to
        // reqActionSignUp.
        if (paths == null || paths.isEmpty()) {
            reqActionSignUp(payType, "");
        } else {
            UpdateImageModel model = new UpdateImageModel(this, paths);
            model.requestServerInfo(this);
        }
    }

    // 报名
    private void reqActionSignUp(GlobalTools.PayType payType, String image_json) {
        HashMap<String, String> map = llf_action_field.getTextMap();

        s_ActionSignUp.aid = aid;
        s_ActionSignUp.pay_type = payType.name();
        // Field values go to the server as one JSON object string built from getTextMap.
        s_ActionSignUp.text_json = JSONObject.toJSONString(map);
        s_ActionSignUp.uid = UserInfo.getUser_id(this);
        s_ActionSignUp.image_json = image_json;

        ActionSignupModel model = new ActionSignupModel(this, s_ActionSignUp);
        model.requestServerInfo(this);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Camera result: the Bitmap in the "data" extra is written to a cache file named by the
        // current time in milliseconds, and that path is added to the grid.
        if (PicturePopWindow.requestCode == requestCode && resultCode == RESULT_OK) {
            Bitmap bitmap = (Bitmap) data.getExtras().get("data");
            String path = FileUtil.getImageAcachePath(this, System.currentTimeMillis() + ".jpg");
            FileUtil.saveImage(bitmap, path, this);
            imageAdapter.addImage(path);

        } else if (PicturePopWindow.requestCode == requestCode && PictureActivity.resultCode == resultCode) {
            String path = data.getStringExtra("path");
            List<String> paths = data.getStringArrayListExtra("path");
            if(path != null){
                imageAdapter.addImage(path);
            }
            if(paths != null){
                imageAdapter.addImages(paths);
            }
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.tv_submit:
                // A non-null Field is one left empty, and submission stops with its name in the
                // toast.
                R_ActionSignUpField.Field field = llf_action_field.check();
                if (field != null) {
                    showToast(this, field.name + "为空！");
                } else {
                    // Paid events wait for a pay type in onPayItemClick before uploading; others
                    // upload at once with payType still NOPAY.
                    if(is_pay == 1){
                        payPopWindow.show();
                    }else{
                        reqUpdateImage(imageAdapter.getImages());
                    }
                }
                break;

            default:
                break;
        }
    }

    @Override
    public void paramIllegal(String msg, BaseBean result) {
    }

    @Override
    public void onFailure(int error, String msg, BaseBean result) {
        // Only sign-up failures are shown; failed field or image requests stay silent and leave
        // the form as it is.
        if (result instanceof R_ActionSignup) {
            showToast(this, msg);
        }
    }

    @Override
    public void onSuccess(BaseBean result) {
        if (result instanceof R_ActionSignUpField) {
            R_ActionSignUpField r_ActionSignUpField = (R_ActionSignUpField) result;
            fields = r_ActionSignUpField.data.text;
            is_pay = r_ActionSignUpField.data.is_pay;

            llf_action_field.setData(fields);
            // The image section stays hidden unless is_image is 1; its label comes from
            // image_name.
            if (r_ActionSignUpField.data.is_image == 1) {
                ll_img.setVisibility(View.VISIBLE);
                tv_img.setText(r_ActionSignUpField.data.image_name);
            }

        } else if (result instanceof R_ActionSignup) {
            R_ActionSignup r_ActionSignup = (R_ActionSignup) result;

            // payType was set in onPayItemClick; the server's sign block maps onto WXOrder field
            // by field, and the outcome arrives later in WeiXinBroadcastReceiver.
            if(is_pay > 0 && GlobalTools.PayType.WX.equals(payType)){
                WXOrder wxOrder = new WXOrder();
                R_ActionSignup.WXSign sign = r_ActionSignup.data.sign;
                wxOrder.appId = sign.appid;
                wxOrder.mch_id = sign.partnerid;
                wxOrder.nonce_str = sign.noncestr;
                wxOrder.timestamp = sign.timestamp;
                wxOrder.prepay_id = sign.prepayid;
                wxOrder.sign = sign.sign;
                WXUtil.wxPay(this, wxOrder);

            }else if(is_pay > 0 && GlobalTools.PayType.ALI.equals(payType)){
                // The Alipay order is built only when data is present; otherwise nothing follows
                // and the screen stays open.
                if (r_ActionSignup.data != null) {
                    Order order = new Order();
                    order.body = r_ActionSignup.data.body;
                    order.name = r_ActionSignup.data.title;
                    order.order_no = r_ActionSignup.data.order_sn;
                    order.real_amount = r_ActionSignup.data.price;
                    ZFBUtil.pay(mHandler, this, order);
                }
            }else {
                // Reached when no payment is due or no WX or ALI type was chosen, so the sign-up
                // is already complete.
                showToast(this, "您成功参加活动");
                finishSignUp();
            }

        } else if (result instanceof R_UpdateImage) {
            R_UpdateImage r_UpdateImage = (R_UpdateImage) result;
            // Second step of the chain: the uploaded image data is turned into JSON and sent with
            // the sign-up.
            reqActionSignUp(payType, R_UpdateImage.getJson(r_UpdateImage.data));
        }
    }

    @Override
    public void onPayItemClick(GlobalTools.PayType type) {
        // Stores the choice for the later onSuccess branch, then runs the same upload-then-sign-up
        // chain as an unpaid submit.
        this.payType = type;
        reqUpdateImage(imageAdapter.getImages());
    }
}
