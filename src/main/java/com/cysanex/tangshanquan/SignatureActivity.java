/*
 * Edits the personal signature. Submit sends the typed text with the user id through
 * SignatureModel, and on an R_Signature success the activity returns the text to its caller under
 * "signature" with result code 20026 and closes. Rejections and failures only show a toast and
 * keep the screen open.
 */
package com.cysanex.tangshanquan;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.cysanex.base.BaseTitleActivity;
import com.cysanex.bean.BaseBean;
import com.cysanex.bean.R_Signature;
import com.cysanex.bean.UserInfo;
import com.cysanex.callback.HttpReqCallBack;
import com.cysanex.model.SignatureModel;

/**
 * 设置个人签名
 */
public class SignatureActivity extends BaseTitleActivity implements View.OnClickListener, HttpReqCallBack {
	/**
	 * Passed to setResult instead of RESULT_OK, so the caller must compare its resultCode with
	 * this value; being public, static and not final, it can be reassigned elsewhere.
	 */
	public static int resultCode = 20026;
	private EditText et_signature;
	private TextView tv_submit;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.signature);
		setCustomTitle();
		initView();
		initData();
	}

	private void initView() {
		et_signature = (EditText) findViewById(R.id.et_signature);
		tv_submit = (TextView) findViewById(R.id.tv_submit);
	}

	private void initData() {
		img_back.setVisibility(View.VISIBLE);
		txt_tab_title.setText(R.string.signature);
		tv_submit.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.tv_submit:
			reqSignature();
			break;
		}
	}

	private void reqSignature() {
		SignatureModel model = new SignatureModel(this, et_signature.getText().toString(), UserInfo.getUser_id(this));
		model.requestServerInfo(this);
	}

	/** 参数不合法 */
	@Override
	public void paramIllegal(String msg, BaseBean result) {
		showToast(this, msg);
	}

	/** 失败回调 */
	@Override
	public void onFailure(int error, String msg, BaseBean result) {
		showToast(this, msg);
	}

	/** 成功回调 */
	@Override
	public void onSuccess(BaseBean result) {
		if (result instanceof R_Signature) {
			showToast(this, "修改签名成功");
			Intent data = new Intent();
			// The text is read again from the field, not from the server's answer, so it is
			// whatever the box holds when success arrives.
			data.putExtra("signature", et_signature.getText().toString());
			setResult(resultCode, data);
			finish();
		}
	}
}
