/*
 * Sends the text from the feedback box, with the current user's id, through FeedBackModel when
 * submit is tapped. Rejection and failure messages appear as a toast; success shows a thank-you
 * toast and closes the screen.
 */
package com.cysanex.tangshanquan;

import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.cysanex.base.BaseTitleActivity;
import com.cysanex.bean.BaseBean;
import com.cysanex.bean.R_FeedBack;
import com.cysanex.bean.S_FeedBack;
import com.cysanex.bean.UserInfo;
import com.cysanex.callback.HttpReqCallBack;
import com.cysanex.model.FeedBackModel;

/**
 * 反馈界面
 *
 */
public class FeedBackActivity extends BaseTitleActivity implements View.OnClickListener ,HttpReqCallBack{
	
	private EditText et_feedback;
	private TextView tv_submit;
	
	private S_FeedBack s_FeedBack = new S_FeedBack();
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.feedback);
		setCustomTitle();
		initView();
		initData();
	}
	private void initView(){
		et_feedback = (EditText) findViewById(R.id.et_feedback);
		tv_submit = (TextView) findViewById(R.id.tv_submit);
	}
	
	private void initData(){
		img_back.setVisibility(View.VISIBLE);
		txt_tab_title.setText(R.string.feedback);
		tv_submit.setOnClickListener(this);
	}
	
	private void reqFeedBack(){
		s_FeedBack.user_id = UserInfo.getUser_id(this);
		// The text is sent as typed, with no length or empty check here.
		s_FeedBack.message = et_feedback.getText().toString();
		FeedBackModel model = new FeedBackModel(this, s_FeedBack);
		model.requestServerInfo(this);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.tv_submit:
			reqFeedBack();
			break;
		}
	}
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
		if(result instanceof R_FeedBack){
			showToast(this, R.string.thanks_feedback);
			// The screen closes only after a confirmed R_FeedBack result, so a failed send leaves
			// the text in place for another try.
			finish();
		}
	}
}
