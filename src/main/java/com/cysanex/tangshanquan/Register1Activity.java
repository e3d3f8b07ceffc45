/*
 * Handles the first step of sign-up. The user requests an SMS code for a phone number and then
 * submits the code for a server check, and a successful check opens Register2Activity with the
 * number and the code. The number is captured when the code is requested and kept in s_GetVerify,
 * so later steps use that number even if the field is edited. has_send_code blocks the check until
 * a code has been requested.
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
import com.cysanex.bean.R_GetVerify;
import com.cysanex.bean.S_GetVerify;
import com.cysanex.callback.HttpReqCallBack;
import com.cysanex.model.CheckSmsCodeModel;
import com.cysanex.model.GetVerifyModel;
import com.cysanex.utils.ValidateUtil;
import com.cysanex.view.VerifyTextView;

public class Register1Activity extends BaseTitleActivity implements View.OnClickListener, HttpReqCallBack {
	private EditText et_user_name;
	private VerifyTextView tv_get_verify;
	private EditText et_verify_code;
	private TextView tv_next_step;
	/**
	 * Holds mobile from the code request and verifyCode from the next-step press; the check
	 * request and loadToNextStep both read from it.
	 */
	S_GetVerify s_GetVerify = new S_GetVerify();
	/**
	 * Set as soon as the code request is sent, not when its reply arrives.
	 */
	private boolean has_send_code = false;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.register1);
		setCustomTitle();
		initView();
		initData();
	}

	private void initView() {
		et_user_name = (EditText) findViewById(R.id.et_user_name);
		tv_get_verify = (VerifyTextView) findViewById(R.id.tv_get_verify);
		et_verify_code = (EditText) findViewById(R.id.et_verify_code);
		tv_next_step = (TextView) findViewById(R.id.tv_next_step);
	}

	private void initData() {
		img_back.setVisibility(View.VISIBLE);
		txt_tab_title.setText(R.string.reg_title);
		tv_get_verify.setOnClickListener(this);
		tv_next_step.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.tv_next_step:
			reqCheckVerify();
			break;
		case R.id.tv_get_verify:
			reqGetVerify();
			break;
		default:
			break;
		}
	}

	private void reqGetVerify() {
		s_GetVerify.mobile = et_user_name.getText().toString();
		s_GetVerify.mark = 1;
		if (TextUtils.isEmpty(s_GetVerify.mobile)) {
			showToast(getApplicationContext(), R.string.phone_null);
		} else if (!ValidateUtil.isPhone(s_GetVerify.mobile)) {
			showToast(getApplicationContext(), R.string.phone_format_error);
		} else {
			// Reached only after both phone checks pass; it calls onClickCheckListener on the
			// verify view, marks the code as requested and sends the request.
			tv_get_verify.onClickCheckListener();
			has_send_code = true;
			GetVerifyModel model = new GetVerifyModel(this, s_GetVerify);
			model.requestServerInfo(this);
		}
	}
	private void reqCheckVerify() {
		// Only the code is re-read here; mobile is whatever reqGetVerify last stored. A later code
		// request with a bad number overwrites mobile while has_send_code stays true, which is why
		// the phone checks are repeated.
		s_GetVerify.verifyCode = et_verify_code.getText().toString();
		if (!has_send_code) {
			showToast(getApplicationContext(), R.string.get_verify_frist);
		} else if (TextUtils.isEmpty(s_GetVerify.mobile)) {
			showToast(getApplicationContext(), R.string.phone_null);
		} else if (!ValidateUtil.isPhone(s_GetVerify.mobile)) {
			showToast(getApplicationContext(), R.string.phone_format_error);
		} else if (TextUtils.isEmpty(s_GetVerify.verifyCode)) {
			showToast(getApplicationContext(), R.string.verify_null);
		} else {
			CheckSmsCodeModel model = new CheckSmsCodeModel(this, s_GetVerify.verifyCode, s_GetVerify.mobile);
			model.requestServerInfo(this);
		}
	}
	/**
	 * Called from onSuccess once the server accepts the code. It re-reads the code field and
	 * repeats the checks, then starts Register2Activity with "mobile" and "verifycode" extras and
	 * finishes this screen.
	 */
	private void loadToNextStep() {
		s_GetVerify.verifyCode = et_verify_code.getText().toString();
		if (!has_send_code) {
			showToast(getApplicationContext(), R.string.get_verify_frist);
		} else if (TextUtils.isEmpty(s_GetVerify.mobile)) {
			showToast(getApplicationContext(), R.string.phone_null);
		} else if (!ValidateUtil.isPhone(s_GetVerify.mobile)) {
			showToast(getApplicationContext(), R.string.phone_format_error);
		} else if (TextUtils.isEmpty(s_GetVerify.verifyCode)) {
			showToast(getApplicationContext(), R.string.verify_null);
		} else {
			Intent intent = new Intent();
			intent.setClass(this, Register2Activity.class);
			intent.putExtra("mobile", s_GetVerify.mobile);
			intent.putExtra("verifycode", s_GetVerify.verifyCode);
			// If Register2Activity is already in the task, the activities above it are closed
			// instead of a second copy being stacked on top.
			intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
			startActivity(intent);
			finish();
		}
	}
	
	@Override
	public void paramIllegal(String msg, BaseBean result) {
		// Both rejection and failure show the server's message as a toast and leave the entered
		// fields as they are.
		showToast(this, msg);
	}
	
	@Override
	public void onFailure(int error, String msg, BaseBean result) {
		showToast(this, msg);
	}
	
	@Override
	public void onSuccess(BaseBean result) {
		if(result instanceof R_GetVerify){
			
		}else if(result instanceof R_CheckVerify){
			loadToNextStep();
		}
	}
}
