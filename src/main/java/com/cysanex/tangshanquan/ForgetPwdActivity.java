/*
 * Runs a two-step password reset for a mobile number. The get-code button checks the number
 * locally and then asks the server for a code. The find-back button first sends the code and
 * number to be checked. A successful check, arriving in onSuccess, then sends the full reset with
 * both password fields. A successful reset returns to login. All three models report to this
 * activity as the shared HttpReqCallBack, so every result comes back through the same three
 * callbacks.
 */
package com.cysanex.tangshanquan;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.cysanex.base.BaseTitleActivity;
import com.cysanex.bean.BaseBean;
import com.cysanex.bean.R_CheckVerify;
import com.cysanex.bean.R_Forget;
import com.cysanex.bean.R_GetVerify;
import com.cysanex.bean.S_Forget;
import com.cysanex.bean.S_GetVerify;
import com.cysanex.callback.HttpReqCallBack;
import com.cysanex.model.CheckSmsCodeModel;
import com.cysanex.model.ForgetPwdModel;
import com.cysanex.model.GetVerifyModel;
import com.cysanex.utils.ValidateUtil;
import com.cysanex.view.VerifyTextView;

public class ForgetPwdActivity extends BaseTitleActivity implements
		View.OnClickListener, HttpReqCallBack {

	private EditText et_user_name, et_verify_code, et_new_pwd, et_sure_pwd;
	private VerifyTextView tv_get_verify;			
	private TextView tv_user_login, tv_user_register, tv_find_back;

	/**
	 * Request beans live as long as the activity and are refilled on each tap, so each request
	 * overwrites the values from the previous one.
	 */
	S_GetVerify s_GetVerify = new S_GetVerify();
	S_Forget s_Forget = new S_Forget();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.forget_pwd);
		setCustomTitle();
		initView();
		initData();
	}

	private void initView() {
		et_user_name = (EditText) findViewById(R.id.et_user_name);
		tv_get_verify = (VerifyTextView) findViewById(R.id.tv_get_verify);
		et_verify_code = (EditText) findViewById(R.id.et_verify_code);
		et_new_pwd = (EditText) findViewById(R.id.et_new_pwd);
		et_sure_pwd = (EditText) findViewById(R.id.et_sure_pwd);
		tv_user_login = (TextView) findViewById(R.id.tv_user_login);
		tv_user_register = (TextView) findViewById(R.id.tv_user_register);
		tv_find_back = (TextView) findViewById(R.id.tv_find_back);
	}

	private void initData() {
		img_back.setVisibility(View.VISIBLE);
		txt_tab_title.setText(R.string.forget_pwd);
		tv_get_verify.setOnClickListener(this);
		tv_user_login.setOnClickListener(this);
		tv_user_register.setOnClickListener(this);
		tv_find_back.setOnClickListener(this);

	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.tv_get_verify:
			reqGetVerify();
			break;
		case R.id.tv_user_login:
			loadToLogin();
			break;
		case R.id.tv_user_register:
			loadToRegister();
			break;
		case R.id.tv_find_back:
			reqCheckVerify();
			break;
		}
	}

	// 验证码请求
	private void reqGetVerify() {
		s_GetVerify.mobile = et_user_name.getText().toString();
		s_GetVerify.mark = 2;
		if (TextUtils.isEmpty(s_GetVerify.mobile)) {
			showToast(getApplicationContext(), R.string.phone_null);
		} else if (!ValidateUtil.isPhone(s_GetVerify.mobile)) {
			showToast(getApplicationContext(), R.string.phone_format_error);
		} else {
			// This is reached only after the number passes both the empty and format checks, so
			// the verify view is notified only when a request is actually sent.
			tv_get_verify.onClickCheckListener();
			GetVerifyModel model = new GetVerifyModel(this, s_GetVerify);
			model.requestServerInfo(this);
		}
	}

	// 校验验证码
	private void reqCheckVerify() {

		// The fields go out without local checks here. The reset request itself is sent only from
		// onSuccess once this check comes back as R_CheckVerify.
		String verify = et_verify_code.getText().toString();
		String mobile = et_user_name.getText().toString();
		CheckSmsCodeModel model = new CheckSmsCodeModel(this,verify,mobile);
		model.requestServerInfo(this);
	}

	private void loadToLogin() {
		Intent intent = new Intent();
		intent.setClass(this, LoginActivity.class);
		// With CLEAR_TOP, any activities above an existing LoginActivity in the task are cleared,
		// and finish() also removes this screen, so Back will not return here.
		intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
		startActivity(intent);
		finish();
	}

	private void loadToRegister() {
		Intent intent = new Intent();
		intent.setClass(this, Register1Activity.class);
		intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
		startActivity(intent);
		finish();
	}

	/**
	 * This second step starts only after the code check succeeds. It reuses the same code field
	 * that was just checked and sends both password fields exactly as typed.
	 */
	private void reqFindBackPwd() {
		s_Forget.mobile = et_user_name.getText().toString();
		s_Forget.verifycode = et_verify_code.getText().toString();
		s_Forget.pwd = et_new_pwd.getText().toString();
		s_Forget.pwd_again = et_sure_pwd.getText().toString();
		ForgetPwdModel model = new ForgetPwdModel(this, s_Forget);
		model.requestServerInfo(this);
	}

	/**
	 * Both error paths simply toast the model's message and leave the inputs untouched, so the
	 * user can correct them and tap again.
	 */
	@Override
	public void paramIllegal(String msg, BaseBean result) {
		showToast(this, msg);
	}

	@Override
	public void onFailure(int error, String msg, BaseBean result) {
		showToast(this, msg);

	}

	@Override
	public void onSuccess(BaseBean result) {
		// The response is told apart by its bean type because every model calls this one method.
		// R_CheckVerify chains into reqFindBackPwd, and R_Forget ends the flow at the login
		// screen.
		if (result instanceof R_GetVerify) {

		} else if (result instanceof R_Forget) {
			loadToLogin();
			showToast(this, "修改密码成功!");
		} else if (result instanceof R_CheckVerify) {	
			reqFindBackPwd();
		}
	}
}
