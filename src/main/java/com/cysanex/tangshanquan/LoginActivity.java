/*
 * Logs the user in with mobile number and password or through QQ or WeChat, and can remember the
 * credentials. Every request reports to the single onSuccess, which dispatches by result type. An
 * R_Umeng from third-party authorisation triggers the server-side third-party login, while R_Login
 * and R_TopsLogin both end in checkFinish. checkFinish compares the new user with the last stored
 * one to decide whether to close this screen or restart at MainActivity.
 */
package com.cysanex.tangshanquan;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.alibaba.fastjson.JSONObject;
import com.cysanex.base.BaseActivity;
import com.cysanex.bean.BaseBean;
import com.cysanex.bean.R_Login;
import com.cysanex.bean.R_TopsLogin;
import com.cysanex.bean.R_Umeng;
import com.cysanex.bean.S_Login;
import com.cysanex.bean.S_TopsLogin;
import com.cysanex.bean.S_Umeng;
import com.cysanex.bean.UserInfo;
import com.cysanex.callback.HttpReqCallBack;
import com.cysanex.model.LoginModel;
import com.cysanex.model.LoginUmengTposModel;
import com.cysanex.model.TopsLoginModel;
import com.cysanex.utils.ConstantTools;
import com.cysanex.utils.GlobalTools;
import com.cysanex.utils.MapUtils;
import com.cysanex.utils.TopsLoginUtil;
import com.umeng.socialize.bean.SHARE_MEDIA;
import com.umeng.socialize.controller.UMSocialService;

/**
 * 
 * 登录界面
 * 
 */
public class LoginActivity extends BaseActivity implements View.OnClickListener , HttpReqCallBack{
	private EditText et_user_name;
	private EditText et_password;
	private CheckBox cb_memory_pwd;
	
	private TextView tv_forget_pwd;
	private TextView tv_login;
	private TextView tv_register;
	
	private ImageView iv_weixin_login;
	private ImageView iv_qq_login;
	
	private UMSocialService mController;
	/**
	 * The three request beans are reused for every attempt; each request overwrites their fields.
	 */
	private S_Umeng s_Umeng=new S_Umeng();
	private S_Login s_Login=new S_Login();
	private S_TopsLogin s_LoginTops=new S_TopsLogin();
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.login);
		initView();
		initData();
	}
	private void initView(){
		et_user_name=(EditText) findViewById(R.id.et_user_name);
		et_password=(EditText) findViewById(R.id.et_password);
		cb_memory_pwd=(CheckBox) findViewById(R.id.cb_memory_pwd);
		tv_forget_pwd=(TextView) findViewById(R.id.tv_forget_pwd);
		
		tv_login=(TextView) findViewById(R.id.tv_login);
		tv_register=(TextView) findViewById(R.id.tv_register);
		
		iv_weixin_login=(ImageView) findViewById(R.id.iv_weixin_login);
		iv_qq_login=(ImageView) findViewById(R.id.iv_qq_login);
	}
	private void initData(){
		tv_forget_pwd.setOnClickListener(this);
		tv_login.setOnClickListener(this);
		tv_register.setOnClickListener(this);
		iv_weixin_login.setOnClickListener(this);
		iv_qq_login.setOnClickListener(this);
		// Restoring saved credentials before the checked listener is attached keeps
		// setChecked(true) from writing the settings back.
		isMemory();
		cb_memory_pwd.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(CompoundButton buttonView,boolean isChecked) {
				ConstantTools.putAcaCheConfig(LoginActivity.this, "memory_pwd", isChecked);
				// Unchecking forgets the remembered password as well.
				if(!isChecked){
					// The username stays stored; only the password is cleared, and isMemory reads
					// neither while the flag is false.
					ConstantTools.putAcaCheConfig_String(LoginActivity.this, "m_password", "");
				}
			}
		});
	}
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.tv_forget_pwd:
			loadToForgetPwd();
			break;
		case R.id.tv_login:
			reqLogin();
			break;
		case R.id.tv_register:
			loadToRegister();
			break;
		case R.id.iv_weixin_login:
			reqWeiXinLogin();
			break;
		case R.id.iv_qq_login:
			reqQQLogin();
			break;
	
		default:
			break;
		}
	}
	private void isMemory(){
		boolean memory_pwd=ConstantTools.getAcaCheConfig(this, "memory_pwd", false);
		if(memory_pwd){
			et_user_name.setText(ConstantTools.getAcaCheConfig_String(this, "m_username", ""));
			et_password.setText(ConstantTools.getAcaCheConfig_String(this, "m_password", ""));
			cb_memory_pwd.setChecked(true);
		}
	}
	/**
     * 忘记密码
     */
    private void loadToForgetPwd(){
		Intent intent =new Intent(); 
		intent.setClass(this, ForgetPwdActivity.class);
		startActivity(intent);
    }
    
    /**
     * 登录
     */
    private void reqLogin(){
    	s_Login.device_number=ConstantTools.getAcacheRegId(this);
    	s_Login.mobile=et_user_name.getText().toString();
    	s_Login.pwd=et_password.getText().toString();
    	// The result arrives in onSuccess as R_Login, or as a message in paramIllegal or
    	// onFailure.
    	LoginModel model=new LoginModel(this,s_Login);
    	model.requestServerInfo(this);
    }
    
    private void loadToRegister(){
		Intent intent =new Intent(); 
		intent.setClass(this, Register1Activity.class);
		startActivity(intent);
    }
    /**
     * 微信登录
     */
    private void reqWeiXinLogin() {
    	s_Umeng.type=SHARE_MEDIA.WEIXIN;
    	thridLoginAuth(s_Umeng);
	}
    /**
     * QQ登录
     */
	private void reqQQLogin() {
		s_Umeng.type=SHARE_MEDIA.QQ;
		thridLoginAuth(s_Umeng);
	}
	/**
	 * 授权
	 */
	private void thridLoginAuth(S_Umeng s_Umeng){
		// A new social service is built for each attempt; LoginUmengTposModel runs the platform
		// authorisation with it and delivers an R_Umeng to onSuccess.
		mController = TopsLoginUtil.share(this);
		LoginUmengTposModel  ltm=new  LoginUmengTposModel(this, s_Umeng,mController);
		ltm.requestServerInfo(this);
	}
	private void reqThridLogin(R_Umeng r_Umeng){
		s_LoginTops.device_number=ConstantTools.getAcacheRegId(this);;
		s_LoginTops.source_type=r_Umeng.type;
		// The profile is repacked under each platform's own field names and sent as the third_json
		// string.
		if(r_Umeng.type==GlobalTools.TPOS_QQ){
	    	R_Umeng.QQBean qq=new R_Umeng.QQBean();
	    	// The single avatar URL fills both QQ picture fields.
	    	qq.figureurl_qq_1=r_Umeng.avatar;
	    	qq.figureurl_qq_2=r_Umeng.avatar;
	    	// QQ gets the gender as the id from MapUtils.getSexID turned into a string, while
	    	// WeChat keeps the raw sex value.
	    	qq.gender=MapUtils.getSexID(r_Umeng.sex)+"";
	    	qq.nickname=r_Umeng.nick;
	    	qq.openid=r_Umeng.openId;
	    	s_LoginTops.third_json=JSONObject.toJSONString(qq);
		}else if(r_Umeng.type==GlobalTools.TPOS_WEIXING){
			R_Umeng.WXBean wx=new R_Umeng.WXBean();
			wx.headimgurl=r_Umeng.avatar;
			wx.nickname=r_Umeng.nick;
			wx.openid=r_Umeng.openId;
			wx.sex=r_Umeng.sex;
			s_LoginTops.third_json=JSONObject.toJSONString(wx);
		}
		TopsLoginModel model=new TopsLoginModel(this, s_LoginTops);
		model.requestServerInfo(this);
	}
	
	@Override
	public void paramIllegal(String msg, BaseBean result) {
		// Validation and request failures both just show the returned message.
		showToast(this, msg);
	}
	
	@Override
	public void onFailure(int error, String msg, BaseBean result) {
		showToast(this, msg);
	}
	
	@Override
	public void onSuccess(BaseBean result) {
		if(result instanceof R_Umeng){
			reqThridLogin((R_Umeng) result);
		}else if(result instanceof R_Login){
			R_Login r_Login=(R_Login) result;
			// Credentials are saved only after a successful login and only when the box is
			// checked, so a failed attempt never overwrites them.
			if(cb_memory_pwd.isChecked()){
				ConstantTools.putAcaCheConfig_String(this, "m_username", et_user_name.getText().toString());
				ConstantTools.putAcaCheConfig_String(this, "m_password", et_password.getText().toString());
				ConstantTools.putAcaCheConfig(this, "memory_pwd", true);
			}
			checkFinish(r_Login.data);
		}else if(result instanceof R_TopsLogin){
			R_TopsLogin r_TopsLogin=(R_TopsLogin) result;
			checkFinish(r_TopsLogin.data);
		}
	}
	private void checkFinish(UserInfo userInfo){
		UserInfo loactionUserInfo=UserInfo.getLastUserInfo(this);
		// Same id as the last stored user: just close and return to where login was started.
		if(loactionUserInfo!=null&&loactionUserInfo.id!=null&&loactionUserInfo.id.equals(userInfo.id)){
			finish();
		}else if(loactionUserInfo!=null&&loactionUserInfo.id!=null&&!loactionUserInfo.id.equals(userInfo.id)){
			// A different user restarts at MainActivity with FLAG_ACTIVITY_CLEAR_TOP, which
			// removes activities above an existing MainActivity instance.
			Intent intent=new Intent();
			intent.setClass(this,MainActivity.class);
			intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
			startActivity(intent);
		}else{
			// With no stored user or no stored id the screen just closes.
			finish();
		}
	}
}
