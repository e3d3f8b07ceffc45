/*
 * Sign-up form for a vote activity, keyed by the activity id "aid" read from the launching intent.
 * initView must run before initData, since initData wires listeners and the adapter onto the found
 * views, then requests the activity's extra sign-up fields; their answer fills the dynamic field
 * layout. The user can ask for an SMS code after local phone checks, and can attach up to
 * max_count images through PicturePopWindow, whose results return via onActivityResult into
 * ImageAdapter. Submit checks the dynamic fields and packs every input into one request. All three
 * requests report to this activity as HttpReqCallBack, and onSuccess tells them apart by result
 * type.
 */
package com.cysanex.tangshanquan;

import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.alibaba.fastjson.JSONObject;
import com.cysanex.adapter.ImageAdapter;
import com.cysanex.base.BaseTitleActivity;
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

public class ActionVoteJoinActivity extends BaseTitleActivity implements
		HttpReqCallBack, View.OnClickListener, ImageAdapter.OnImageClickListener {

	private String aid;
	
	private LinearLayout ll_root;
	
	private EditText et_name,et_nickname,et_mobile,et_verify_code,et_declaration;
	private LinearLayoutField llf_action_field;
	private NoScrollGridView gv_img;
	private VerifyTextView tv_get_verify;
	private TextView tv_submit;
	
	/**
	 * Request beans are kept as fields and refilled before each send, so repeated taps reuse the
	 * same objects.
	 */
	private S_GetVerify s_GetVerify = new S_GetVerify();
	private S_ActionSignUpField s_ActionSignUpField = new S_ActionSignUpField();
	private S_ActionVoteSignUp s_ActionVoteSignUp = new S_ActionVoteSignUp();
	
	private PicturePopWindow picturePopWindow;
	private ImageAdapter imageAdapter;

	/**
	 * Upper bound on attached images; it goes to the ImageAdapter constructor and sizes the picker
	 * request in onAddImageClick.
	 */
	private int max_count = 5;
	/**
	 * Starts as an empty list and is replaced wholesale by the server's extra field list in
	 * onSuccess.
	 */
	private List<R_ActionSignUpField.Field> fields = new ArrayList<R_ActionSignUpField.Field>();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.action_vote_signup);
		setCustomTitle();
		initView();
		initData();
	}

	private void initView() {
		ll_root = (LinearLayout) findViewById(R.id.ll_root);
		et_name = (EditText) findViewById(R.id.et_name);
		et_nickname = (EditText) findViewById(R.id.et_nickname);
		et_mobile = (EditText) findViewById(R.id.et_mobile);
		tv_get_verify = (VerifyTextView) findViewById(R.id.tv_get_verify);
		et_verify_code = (EditText) findViewById(R.id.et_verify_code);
		et_declaration = (EditText) findViewById(R.id.et_declaration);
		llf_action_field = (LinearLayoutField) findViewById(R.id.llf_action_field);
		gv_img = (NoScrollGridView) findViewById(R.id.gv_img);
		tv_submit = (TextView) findViewById(R.id.tv_submit);
	}

	private void initData() {
		img_back.setVisibility(View.VISIBLE);
		txt_tab_title.setText("活动报名");
		
		this.aid = getIntent().getStringExtra("aid");
		
		picturePopWindow = new PicturePopWindow(this);
		imageAdapter = new ImageAdapter(this,new ArrayList<String>(),this.max_count);
		imageAdapter.setOnImageClickListener(this);
		gv_img.setAdapter(imageAdapter);
		
		tv_get_verify.setOnClickListener(this);
		tv_submit.setOnClickListener(this);
		
		// The dynamic fields must arrive before submit can check them; ll_root is made visible in
		// onSuccess when they do.
		reqGetJoinField();
	}

	private void reqGetJoinField() {
		s_ActionSignUpField.aid = this.aid;
		ActionVoteJoinFieldModel model = new ActionVoteJoinFieldModel(this, s_ActionSignUpField);
		model.requestServerInfo(this);
	}

	private void reqJoinVote() {
		// check returns a field that failed, or null; on failure a toast shows that field's name
		// with an "is empty" message and nothing is sent. Only the dynamic fields are checked
		// here, and the fixed inputs go out as typed.
		Map<String, String> map = llf_action_field.getTextMap();
		R_ActionSignUpField.Field field = llf_action_field.check();
		if (field != null) {
			ToastView toastView = new ToastView(this, field.name + "为空！");
			toastView.show();
			return;
		}
		s_ActionVoteSignUp.aid = this.aid;
		s_ActionVoteSignUp.uid = UserInfo.getUser_id(this);
		s_ActionVoteSignUp.name = et_name.getText().toString();
		s_ActionVoteSignUp.nickname = et_nickname.getText().toString();
		s_ActionVoteSignUp.mobile = et_mobile.getText().toString();
		s_ActionVoteSignUp.code = et_verify_code.getText().toString();
		s_ActionVoteSignUp.declaration = et_declaration.getText().toString();
		// The dynamic answers travel as one JSON object string; for example, a map with
		// school=No.1 becomes {"school":"No.1"}.
		s_ActionVoteSignUp.extra = JSONObject.toJSONString(map);
		s_ActionVoteSignUp.paths = imageAdapter.getImages();
		ActionVoteJoinModel model = new ActionVoteJoinModel(this, s_ActionVoteSignUp);
		model.requestServerInfo(this);
	}

	private void reqGetVerify() {
		s_GetVerify.mobile = et_mobile.getText().toString();
		s_GetVerify.mark = 3;
		// Empty is tested before format, so an empty number gets its own message; the verify view
		// and the request are reached only when both checks pass.
		if (TextUtils.isEmpty(s_GetVerify.mobile)) {
			ToastView toastView = new ToastView(this, R.string.phone_null);
			toastView.show();
		} else if (!ValidateUtil.isPhone(s_GetVerify.mobile)) {
			ToastView toastView = new ToastView(this, R.string.phone_format_error);
			toastView.show();
		} else {
			tv_get_verify.onClickCheckListener();
			GetVerifyModel model = new GetVerifyModel(this, s_GetVerify);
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
	
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Camera branch: the Bitmap in the "data" extra is written to a cache file named by the
		// current time in milliseconds plus ".jpg", and that path is added to the adapter.
		if (PicturePopWindow.requestCode == requestCode && resultCode == RESULT_OK) {
			Bitmap bitmap = (Bitmap) data.getExtras().get("data");
			String path = FileUtil.getImageAcachePath(this,System.currentTimeMillis()+".jpg");
			FileUtil.saveImage(bitmap, path,this);
			imageAdapter.addImage(path);
		} else if(PicturePopWindow.requestCode == requestCode && PictureActivity.resultCode == resultCode){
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
		// Passes the number of slots to offer; with max_count 5 and an adapter count of 3, the
		// popup is shown with 5-3+1 = 3.
		picturePopWindow.show(max_count-imageAdapter.getCount()+1);
	}

	@Override
	public void onDeleteImageClick(int position, String path) {
		imageAdapter.deleteImage(position);
	}

	@Override
	public void paramIllegal(String msg, BaseBean result) {
		// Only sign-up submission errors are toasted; errors from the field load or the verify
		// request show nothing.
		if (result instanceof R_ActionVoteJoin) {
			ToastView toastView = new ToastView(this, msg);
			toastView.show();
		}
	}

	@Override
	public void onFailure(int error, String msg, BaseBean result) {
		if (result instanceof R_ActionVoteJoin) {
			ToastView toastView = new ToastView(this, msg);
			toastView.show();
		}
	}

	@Override
	public void onSuccess(BaseBean result) {
		// A successful sign-up shows a success toast and closes this screen, returning to
		// whichever screen opened it.
		if (result instanceof R_ActionVoteJoinField) {
			R_ActionVoteJoinField r_ActionVoteJoinField = (R_ActionVoteJoinField) result;
			ll_root.setVisibility(View.VISIBLE);
			fields = r_ActionVoteJoinField.data.extra;
			llf_action_field.setData(fields);
		} else if (result instanceof R_ActionVoteJoin) {
			ToastView toastView = new ToastView(this, "报名成功！");
			toastView.show();
			finish();
		}
	}
}
