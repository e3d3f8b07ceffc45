/*
 * Second registration step. It collects a username, a password typed twice and a sex choice, and
 * sends them through a RegisterModel request together with the mobile number passed in by the
 * previous screen. The two image buttons instead start a third-party authorisation through
 * LoginUmengTposModel; the R_Umeng result is repacked into platform-specific JSON and sent as a
 * TopsLoginModel request. Every request reports back through the HttpReqCallBack methods, and
 * onSuccess tells the flows apart by the result's class. Either a successful registration or a
 * successful third-party login opens the main screen, while failures and rejected parameters only
 * show the message as a toast.
 */
package com.cysanex.tangshanquan;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RadioButton;
import android.widget.TextView;

import com.alibaba.fastjson.JSONObject;
import com.cysanex.base.BaseTitleActivity;
import com.cysanex.bean.BaseBean;
import com.cysanex.bean.R_Register;
import com.cysanex.bean.R_TopsLogin;
import com.cysanex.bean.R_Umeng;
import com.cysanex.bean.S_Register;
import com.cysanex.bean.S_TopsLogin;
import com.cysanex.bean.S_Umeng;
import com.cysanex.callback.HttpReqCallBack;
import com.cysanex.model.LoginUmengTposModel;
import com.cysanex.model.RegisterModel;
import com.cysanex.model.TopsLoginModel;
import com.cysanex.utils.ConstantTools;
import com.cysanex.utils.GlobalTools;
import com.cysanex.utils.MapUtils;
import com.cysanex.utils.TopsLoginUtil;
import com.umeng.socialize.bean.SHARE_MEDIA;
import com.umeng.socialize.controller.UMSocialService;

/**
 * 第二步注册
 */
public class Register2Activity extends BaseTitleActivity implements View.OnClickListener, HttpReqCallBack {
	/**
	 * Request bean reused across taps; reqRegister overwrites each of the six fields it sets
	 * before sending, so an earlier attempt leaves nothing in them.
	 */
	S_Register s_Register = new S_Register();
	private TextView tv_user_login;
	private TextView tv_forget_pwd;
	private TextView tv_register;
	private EditText et_user_name;
	private EditText et_new_pwd;
	private EditText et_sure_pwd;
	private RadioButton rb_man;
	private RadioButton rb_woman;
	private ImageView iv_weixin_register;

	private ImageView iv_qq_register;
	private String mobile;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.register2);
		setCustomTitle();
		initView();
		initData();
	}

	private void initView() {
		et_user_name = (EditText) findViewById(R.id.et_user_name);
		et_new_pwd = (EditText) findViewById(R.id.et_new_pwd);
		et_sure_pwd = (EditText) findViewById(R.id.et_sure_pwd);
		rb_man = (RadioButton) findViewById(R.id.rb_man);
		rb_woman = (RadioButton) findViewById(R.id.rb_woman);
		tv_user_login = (TextView) findViewById(R.id.tv_user_login);
		tv_forget_pwd = (TextView) findViewById(R.id.tv_forget_pwd);
		tv_register = (TextView) findViewById(R.id.tv_register);
		iv_weixin_register = (ImageView) findViewById(R.id.iv_weixin_register);
		iv_qq_register = (ImageView) findViewById(R.id.iv_qq_register);

	}

	private void initData() {
		img_back.setVisibility(View.VISIBLE);
		txt_tab_title.setText(R.string.reg_title);
		// Comes from the launching intent's "mobile" extra; it stays null if the extra is missing
		// and is then sent as null.
		mobile = getIntent().getStringExtra("mobile");
		tv_user_login.setOnClickListener(this);
		tv_forget_pwd.setOnClickListener(this);
		tv_register.setOnClickListener(this);
		iv_weixin_register.setOnClickListener(this);
		iv_qq_register.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.tv_user_login:
			loadToLogin();
			break;
		case R.id.tv_forget_pwd:
			loadToForgetPwd();
			break;
		case R.id.tv_register:
			reqRegister();
			break;
		case R.id.iv_weixin_register:
			reqWeiXinRegister();
			break;

		case R.id.iv_qq_register:
			reqQQRegister();
			break;
		}
	}

	private void loadToLogin() {
		Intent intent = new Intent();
		intent.setClass(this, LoginActivity.class);
		// CLEAR_TOP removes the screens above an existing login screen in the task, and finish()
		// drops this one, so back does not return to registration.
		intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
		startActivity(intent);
		finish();
	}

	private void loadToForgetPwd() {
		Intent intent = new Intent();
		intent.setClass(this, ForgetPwdActivity.class);
		intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
		startActivity(intent);
		finish();
	}

	/**
	 * The values are sent as typed; any checking of empty fields or differing passwords happens in
	 * RegisterModel or on the server, whose answer arrives through paramIllegal, onFailure or
	 * onSuccess.
	 */
	private void reqRegister() {
		s_Register.device_number = ConstantTools.getAcacheRegId(this);
		s_Register.mobile = mobile;
		s_Register.pwd = et_new_pwd.getText().toString();
		s_Register.pwd_again = et_sure_pwd.getText().toString();
		// Sex is coded 1 when the man button is checked and 2 otherwise, so with neither button
		// checked the request says 2.
		if (rb_man.isChecked()) {
			s_Register.sex = 1;
		} else {
			s_Register.sex = 2;
		}
		s_Register.username = et_user_name.getText().toString();
		RegisterModel model = new RegisterModel(this, s_Register);
		model.requestServerInfo(this);
	}

	// 第三方登录
	private UMSocialService mController;
	/**
	 * Shared by both buttons; only its type is changed before each authorisation.
	 */
	private S_Umeng s_Umeng = new S_Umeng();
	private S_TopsLogin s_LoginTops = new S_TopsLogin();

	private void reqWeiXinRegister() {
		s_Umeng.type = SHARE_MEDIA.WEIXIN;
		thridLoginAuth(s_Umeng);
	}

	private void reqQQRegister() {
		s_Umeng.type = SHARE_MEDIA.QQ;
		thridLoginAuth(s_Umeng);
	}

	private void thridLoginAuth(S_Umeng s_Umeng) {
		// A fresh social service is fetched for each attempt and handed to the model with the
		// chosen platform; the outcome returns to onSuccess as an R_Umeng.
		mController = TopsLoginUtil.share(this);
		LoginUmengTposModel ltm = new LoginUmengTposModel(this, s_Umeng, mController);
		ltm.requestServerInfo(this);
	}

	/** 第三方账号登录 */
	private void reqTopsLogin(R_Umeng r_Umeng) {
		// The bean is reused, so for a type that is neither QQ nor WEIXIN, third_json keeps the
		// value from an earlier call or its initial value. QQ gets the avatar in both figure
		// fields and a converted sex, while WEIXIN gets the sex unchanged.
		s_LoginTops.device_number = ConstantTools.getAcacheRegId(this);
		s_LoginTops.source_type = r_Umeng.type;
		if (r_Umeng.type == GlobalTools.TPOS_QQ) {// qq
			R_Umeng.QQBean qq = new R_Umeng.QQBean();
			qq.figureurl_qq_1 = r_Umeng.avatar;
			qq.figureurl_qq_2 = r_Umeng.avatar;
			// Concatenating with "" turns the id from MapUtils.getSexID into the String field.
			qq.gender = "" + MapUtils.getSexID(r_Umeng.sex);
			qq.nickname = r_Umeng.nick;
			qq.openid = r_Umeng.openId;
			s_LoginTops.third_json = JSONObject.toJSONString(qq);
		} else if (r_Umeng.type == GlobalTools.TPOS_WEIXING) {// 微信
			R_Umeng.WXBean wx = new R_Umeng.WXBean();
			wx.headimgurl = r_Umeng.avatar;
			wx.nickname = r_Umeng.nick;
			wx.openid = r_Umeng.openId;
			wx.sex = r_Umeng.sex;

			s_LoginTops.third_json = JSONObject.toJSONString(wx);
		}
		TopsLoginModel model = new TopsLoginModel(this, s_LoginTops);
		model.requestServerInfo(this);
	}

	private void loadToMain() {
		Intent intent = new Intent();
		intent.setClass(this, MainActivity.class);
		intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
		startActivity(intent);
		finish();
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
		// Registration and both third-party requests report here. An R_Umeng starts the
		// server-side login step, R_Register or R_TopsLogin end on the main screen, and any other
		// result is ignored.
		if (result instanceof R_Register) {
			loadToMain();
		} else if (result instanceof R_Umeng) {
			reqTopsLogin((R_Umeng) result);
		} else if (result instanceof R_TopsLogin) {
			loadToMain();
		}

	}
}
