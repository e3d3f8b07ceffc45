/*
 * A sign-up form for a vote activity. On view creation it requests the activity's extra sign-up
 * fields; when they arrive, the root layout is made visible and the fields go to a custom field
 * layout that builds the inputs. The user can request a verification code for the entered mobile
 * number, add up to max_count images through a picture pop-up whose results return in
 * onActivityResult, and submit. Submitting needs a login and no field that the field layout
 * reports as empty. All three requests report to the same callback methods, which tell them apart
 * by the type of the result.
 */
package com.cysanex.fragment;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.alibaba.fastjson.JSONObject;
import com.cysanex.adapter.ImageAdapter;
import com.cysanex.base.BaseFragment;
import com.cysanex.bean.BaseBean;
import com.cysanex.bean.R_ActionSignUpField;
import com.cysanex.bean.R_ActionVoteJoin;
import com.cysanex.bean.R_ActionVoteJoinField;
import com.cysanex.bean.S_ActionSignUpField;
import com.cysanex.bean.S_ActionVoteSignUp;
import com.cysanex.bean.S_GetVerify;
import com.cysanex.bean.UserInfo;
import com.cysanex.callback.HttpReqCallBack;
import com.cysanex.model.ActionVoteJoinFieldModel;
import com.cysanex.model.ActionVoteJoinModel;
import com.cysanex.model.GetVerifyModel;
import com.cysanex.tangshanquan.ActionVoteDetailsActivity;
import com.cysanex.tangshanquan.PictureActivity;
import com.cysanex.tangshanquan.R;
import com.cysanex.utils.DialogUtil;
import com.cysanex.utils.FileUtil;
import com.cysanex.utils.ValidateUtil;
import com.cysanex.view.LinearLayoutField;
import com.cysanex.view.NoScrollGridView;
import com.cysanex.view.PicturePopWindow;
import com.cysanex.view.ToastView;
import com.cysanex.view.VerifyTextView;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * The lint check is suppressed for the constructor that takes the activity id. It keeps the id in
 * the arguments, so a fragment the system re-creates through the empty constructor has it too.
 */
@SuppressLint("ValidFragment")
public class ActionVoteJoinFragment extends BaseFragment implements HttpReqCallBack,
        View.OnClickListener, ImageAdapter.OnImageClickListener {

    private PicturePopWindow picturePopWindow;
    private LinearLayout ll_root;
    private EditText et_name;
    private EditText et_nickname;
    private EditText et_mobile;
    private VerifyTextView tv_get_verify;
    private EditText et_verify_code;
    private EditText et_declaration;
    private LinearLayoutField llf_action_field;
    private LinearLayout ll_img;
    private TextView tv_img;
    private NoScrollGridView gv_img;
    private TextView tv_submit;
    private ImageAdapter imageAdapter;

    private S_GetVerify s_GetVerify = new S_GetVerify();
    private S_ActionSignUpField s_ActionSignUpField = new S_ActionSignUpField();
    private S_ActionVoteSignUp s_ActionVoteSignUp = new S_ActionVoteSignUp();
    /**
     * Cap on attached images: it goes to the adapter, and onAddImageClick uses it to work out how
     * many more the picture pop-up may return.
     */
    private int max_count = 5;
    /**
     * Replaced by the server's field list when the field request succeeds.
     */
    private List<R_ActionSignUpField.Field> fields = new ArrayList<>();
    /**
     * Read from the arguments in onCreateView rather than set in the constructor, so it is also
     * present after the system re-creates the fragment.
     */
    private String aid;

    public ActionVoteJoinFragment() {
    }

    public ActionVoteJoinFragment(String aid) {
        Bundle bundle = new Bundle();
        bundle.putString("aid", aid);
        setArguments(bundle);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Needs arguments that hold "aid", as the one-argument constructor sets them; if no
        // arguments were set, getArguments() returns null and this line throws.
        aid = getArguments().getString("aid");
        View view = inflater.inflate(R.layout.action_vote_signup, container, false);
        initView(view);
        // Runs after initView because it attaches the adapter and listeners to the views found
        // there.
        initData();
        return view;
    }

    /**
     * 初始化view
     *
     * @param view 父容器
     */
    private void initView(View view) {
        ll_root = (LinearLayout) view.findViewById(R.id.ll_root);
        et_name = (EditText) view.findViewById(R.id.et_name);
        et_nickname = (EditText) view.findViewById(R.id.et_nickname);
        et_mobile = (EditText) view.findViewById(R.id.et_mobile);
        tv_get_verify = (VerifyTextView) view.findViewById(R.id.tv_get_verify);
        et_verify_code = (EditText) view.findViewById(R.id.et_verify_code);
        et_declaration = (EditText) view.findViewById(R.id.et_declaration);
        llf_action_field = (LinearLayoutField) view.findViewById(R.id.llf_action_field);
        ll_img = (LinearLayout) view.findViewById(R.id.ll_img);
        tv_img = (TextView) view.findViewById(R.id.tv_img);
        gv_img = (NoScrollGridView) view.findViewById(R.id.gv_img);
        tv_submit = (TextView) view.findViewById(R.id.tv_submit);
    }

    /**
     * 初始化数据
     */
    private void initData() {
        picturePopWindow = new PicturePopWindow(getActivity());

        // The adapter allows at most max_count images.
        imageAdapter = new ImageAdapter(getActivity(), new ArrayList<>(), max_count);
        imageAdapter.setOnImageClickListener(this);

        gv_img.setAdapter(imageAdapter);

        tv_get_verify.setOnClickListener(this);
        tv_submit.setOnClickListener(this);

        System.gc();

        // The response arrives in onSuccess as R_ActionVoteJoinField and fills the custom fields.
        reqGetJoinField();
    }

    /**
     * 请求获取报名字段
     */
    private void reqGetJoinField() {
        s_ActionSignUpField.aid = aid;
        ActionVoteJoinFieldModel model = new ActionVoteJoinFieldModel(getActivity(), s_ActionSignUpField);
        model.requestServerInfo(this);
    }

    /**
     * 请求报名
     */
    private void reqJoinVote() {
        // When the user is not logged in, only the login dialog is shown and nothing is sent.
        if (UserInfo.isLogin(getActivity())) {
            Map<String, String> map = llf_action_field.getTextMap();
            // A non-null result names a field reported as empty; its name is shown in a toast and
            // the submit stops.
            R_ActionSignUpField.Field field = llf_action_field.check();
            if (field != null) {
                ToastView toastView = new ToastView(getActivity(), field.name + "为空！");
                toastView.show();
            } else {
                // The same request object is reused for every submit, and each of these fields is
                // overwritten from the current form each time.
                s_ActionVoteSignUp.aid = aid;
                s_ActionVoteSignUp.uid = UserInfo.getUser_id(getActivity());
                s_ActionVoteSignUp.name = et_name.getText().toString();
                s_ActionVoteSignUp.nickname = et_nickname.getText().toString();
                s_ActionVoteSignUp.mobile = et_mobile.getText().toString();
                s_ActionVoteSignUp.code = et_verify_code.getText().toString();
                s_ActionVoteSignUp.declaration = et_declaration.getText().toString();
                // The custom field values are sent as one JSON object string; for example, a map
                // {a=1} becomes {"a":"1"}.
                s_ActionVoteSignUp.extra = JSONObject.toJSONString(map);
                // These are the local file paths held by the adapter, from camera saves or picker
                // results.
                s_ActionVoteSignUp.paths = imageAdapter.getImages();

                ActionVoteJoinModel model = new ActionVoteJoinModel(getActivity(), s_ActionVoteSignUp);
                model.requestServerInfo(this);
            }
        } else {
            DialogUtil.login(getActivity());
        }
    }

    /**
     * 请求获取验证码
     */
    private void reqGetVerify() {
        s_GetVerify.mobile = et_mobile.getText().toString();
        s_GetVerify.mark = 3;
        // The number is checked in order: empty first, then format. Only a number that passes both
        // checks triggers the code request.
        if (TextUtils.isEmpty(s_GetVerify.mobile)) {
            ToastView toastView = new ToastView(getActivity(),
                    R.string.phone_null);
            toastView.show();
        } else if (!ValidateUtil.isPhone(s_GetVerify.mobile)) {
            ToastView toastView = new ToastView(getActivity(),
                    R.string.phone_format_error);
            toastView.show();
        } else {
            // Called only once the number is valid, just before the request is sent.
            tv_get_verify.onClickCheckListener();
            GetVerifyModel model = new GetVerifyModel(getActivity(), s_GetVerify);
            model.requestServerInfo(this);
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.tv_submit:
                reqJoinVote();
                break;
            case R.id.tv_get_verify:
                reqGetVerify();
                break;
        }
    }

    /**
     * 处理拍照或选图返回的结果
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Camera result: the bitmap in the "data" extra is saved as a cache file named from the
        // current time in milliseconds plus ".jpg", for example 12345.jpg, and that path is added
        // to the adapter.
        if (PicturePopWindow.requestCode == requestCode && resultCode == Activity.RESULT_OK) {
            Bitmap bitmap = (Bitmap) data.getExtras().get("data");
            String path = FileUtil.getImageAcachePath(getActivity(), System.currentTimeMillis() + ".jpg");
            FileUtil.saveImage(bitmap, path, getActivity());
            imageAdapter.addImage(path);
        } else if (PicturePopWindow.requestCode == requestCode && PictureActivity.resultCode == resultCode) {
            String path = data.getStringExtra("path");
            List<String> paths = data.getStringArrayListExtra("path");
            if (path != null) {
                imageAdapter.addImage(path);
            }
            if (paths != null) {
                imageAdapter.addImages(paths);
            }
        }
    }

    @Override
    public void onAddImageClick(int position) {
        System.gc();
        // The pop-up gets max_count minus the adapter count plus one; for example, with 5 and a
        // count of 3 it receives 3.
        picturePopWindow.show(max_count - imageAdapter.getCount() + 1);
    }

    @Override
    public void onDeleteImageClick(int position, String path) {
        imageAdapter.deleteImage(position);
    }

    @Override
    public void paramIllegal(String msg, BaseBean result) {
        // Only errors from the sign-up request are shown. Errors from the field request and the
        // code request produce no message here.
        if (result instanceof R_ActionVoteJoin) {
            ToastView toastView = new ToastView(getActivity(), msg);
            toastView.show();
        }
    }

    @Override
    public void onFailure(int error, String msg, BaseBean result) {
        if (result instanceof R_ActionVoteJoin) {
            ToastView toastView = new ToastView(getActivity(), msg);
            toastView.show();
        }
    }

    @Override
    public void onSuccess(BaseBean result) {
        if (result instanceof R_ActionVoteJoinField) {
            R_ActionVoteJoinField r_ActionVoteJoinField = (R_ActionVoteJoinField) result;
            ll_root.setVisibility(View.VISIBLE);
            fields = r_ActionVoteJoinField.data.extra;
            llf_action_field.setData(fields);
        } else if (result instanceof R_ActionVoteJoin) {
            ToastView toastView = new ToastView(getActivity(), "报名成功！");
            toastView.show();
            // The cast requires the host to be ActionVoteDetailsActivity; any other host throws
            // ClassCastException.
            ActionVoteDetailsActivity detailsActivity = (ActionVoteDetailsActivity) getActivity();
            detailsActivity.setPage(0);
        }
    }
}
