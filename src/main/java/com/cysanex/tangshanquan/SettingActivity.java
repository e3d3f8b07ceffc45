/*
 * Settings screen showing the version name, cache size and push switch, and fetching the support
 * phone number and latest version from the server at start. Each row opens another screen, dials
 * support, clears the cache after confirmation or logs out. Server answers all arrive through the
 * HttpReqCallBack methods and are told apart by result class. The phone number is cached under
 * "contact_phone" so a rejected or failed request still shows the last known one, a newer version
 * code shows a badge, and logout ends at the login screen whatever the server answers.
 */
package com.cysanex.tangshanquan;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.ToggleButton;

import com.cysanex.base.BaseTitleActivity;
import com.cysanex.bean.BaseBean;
import com.cysanex.bean.R_ContractPhone;
import com.cysanex.bean.R_LoginOut;
import com.cysanex.bean.R_Version;
import com.cysanex.bean.UserInfo;
import com.cysanex.bean.Version;
import com.cysanex.callback.HttpReqCallBack;
import com.cysanex.model.ContractPhoneModel;
import com.cysanex.model.LoginOutModel;
import com.cysanex.model.VersionModel;
import com.cysanex.service.JPushReceiver;
import com.cysanex.utils.ConstantTools;
import com.cysanex.utils.DataClearUtil;
import com.cysanex.utils.DeviceUtils;
import com.cysanex.utils.DialogUtil;
import com.cysanex.utils.GlobalTools;
import com.cysanex.view.MyProgressDialog;

import cn.jpush.android.api.JPushInterface;

/**
 * 设置
 */
public class SettingActivity extends BaseTitleActivity implements HttpReqCallBack, View.OnClickListener {
	private LinearLayout ll_version;
	private LinearLayout ll_about_we;
	private LinearLayout ll_contract_we;
	private LinearLayout ll_feedback;
	private LinearLayout ll_cache_clear;
	private TextView tv_phone;
	private TextView tv_size;
	private ToggleButton tb_push;
	private TextView tv_loginout;
	private TextView tv_version;
	/**
	 * Number used by the contact row; null until a phone answer arrives, and empty when none is
	 * known.
	 */
	private String phone;
	/**
	 * Latest version from the server, passed to VersionActivity; null until an R_Version result
	 * with data arrives.
	 */
	private Version version;
	private ImageView iv_version;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.setting);
		setCustomTitle();
		initView();
		initData();
	}

	private void initView() {
		ll_version = (LinearLayout) findViewById(R.id.ll_version);
		tv_version = (TextView) findViewById(R.id.tv_version);
		iv_version = (ImageView) findViewById(R.id.iv_version);
		ll_about_we = (LinearLayout) findViewById(R.id.ll_about_we);
		ll_contract_we = (LinearLayout) findViewById(R.id.ll_contract_we);
		ll_feedback = (LinearLayout) findViewById(R.id.ll_feedback);
		ll_cache_clear = (LinearLayout) findViewById(R.id.ll_cache_clear);
		tv_phone = (TextView) findViewById(R.id.tv_phone);
		tv_size = (TextView) findViewById(R.id.tv_size);
		tb_push = (ToggleButton) findViewById(R.id.tb_push);
		tv_loginout = (TextView) findViewById(R.id.tv_loginout);
	}

	private void initData() {
		img_back.setVisibility(View.VISIBLE);
		txt_tab_title.setText(R.string.setting);
		ll_version.setOnClickListener(this);
		ll_about_we.setOnClickListener(this);
		ll_contract_we.setOnClickListener(this);
		ll_feedback.setOnClickListener(this);
		ll_cache_clear.setOnClickListener(this);
		tv_loginout.setOnClickListener(this);
		tv_version.setText(DeviceUtils.getVersionName(this));
		// Measuring the cache is best effort: if it throws, the label keeps its layout text and
		// the screen still opens.
		try {
			tv_size.setText(DataClearUtil.getTotalCacheSize(this));
		} catch (Exception e) {
			e.printStackTrace();
		}
		// Toggling only calls JPush resume or stop. The switch shows the real state, set before
		// the listener so that setting it calls neither.
		tb_push.setChecked(!JPushInterface.isPushStopped(this));
		tb_push.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {

			@Override
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
				if (isChecked) {
					JPushReceiver.resumePush(SettingActivity.this);
				} else {
					JPushReceiver.stopPush(SettingActivity.this);
				}
			}
		});
		reqContactPhone();
		reqVersionInfo();
	}

	private void loadToVersion() {
		Intent intent = new Intent();
		intent.putExtra("version", version);
		intent.setClass(this, VersionActivity.class);
		startActivity(intent);
	}

	private void loadToAboutUs() {
		Intent intent = new Intent();
		intent.setClass(this, AboutUsActivity.class);
		startActivity(intent);
	}

	private void loadToFeedBack() {
		Intent intent = new Intent();
		intent.setClass(this, FeedBackActivity.class);
		startActivity(intent);
	}

	private void reqLoginOut() {
		// The local unread counters and the sign flag are reset before the request is sent, so
		// they are cleared even when logout fails on the server.
		ConstantTools.putAcaCheConfig_Int(this, GlobalTools.ACTION_MESSAGE_COUNT, 0);
		ConstantTools.putAcaCheConfig_Int(this, GlobalTools.ACTION__POINT_MESSAGE_COUNT, 0);
		ConstantTools.putAcaCheConfig_Int(this, GlobalTools.ACTION_SYS_MESSAGE_COUNT, 0);
		ConstantTools.putAcaCheConfig(this, GlobalTools.ACTION_HAS_SIGN_MESSAGE, false);
		LoginOutModel model = new LoginOutModel(this, UserInfo.getUser_id(this));
		model.requestServerInfo(this);
	}

	private void loadToLogin() {
		// Stored user data is cleared before leaving, so the login screen starts without a user;
		// CLEAR_TOP and finish() drop the screens above it.
		UserInfo.clearAcache(this);
		Intent intent = new Intent();
		intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
		intent.setClass(this, LoginActivity.class);
		startActivity(intent);
		finish();
	}

	private void clearCache() {
		// Clearing runs only when the positive button of this confirmation is pressed.
		showDialog(this, "是否清理缓存", true, true);
		myDialog.positive.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				myDialog.dismiss();
				final MyProgressDialog mDialog = new MyProgressDialog(SettingActivity.this);
				mDialog.show();
				// Both clears are called directly; the label is then set to "0M" after a fixed
				// 3000 ms rather than by measuring again.
				DataClearUtil.clearAllCache(SettingActivity.this);
				DataClearUtil.clearoutFile(SettingActivity.this);
				new Handler().postDelayed(new Runnable() {
					@Override
					public void run() {
						mDialog.dismiss();
						tv_size.setText("0M");
					}
				}, 3000);
			}
		});

	}

	private void reqContactPhone() {
		ContractPhoneModel model = new ContractPhoneModel(this);
		model.requestServerInfo(this);
	}

	private void reqVersionInfo() {
		VersionModel model = new VersionModel(this);
		model.requestServerInfo(this);
	}

	/** 参数不合法 */
	@Override
	public void paramIllegal(String msg, BaseBean result) {
		if (result instanceof R_ContractPhone) {
			// A rejected phone request falls back to the last number cached under "contact_phone",
			// or "" if none was ever stored.
			String phone = ConstantTools.getAcaCheConfig_String(this, "contact_phone", "");
			tv_phone.setText(phone);
			this.phone = phone;
		} else if (result instanceof R_LoginOut) {
			// Logout leads to the login screen even when the server rejects it, so the local
			// session is cleared whatever the server says.
			loadToLogin();
		}
	}

	/** 失败回调 */
	@Override
	public void onFailure(int error, String msg, BaseBean result) {
		if (result instanceof R_ContractPhone) {
			String phone = ConstantTools.getAcaCheConfig_String(this, "contact_phone", "");
			this.phone = phone;
			tv_phone.setText(phone);
		} else if (result instanceof R_LoginOut) {
			loadToLogin();
		}
	}

	/** 成功回调 */
	@Override
	public void onSuccess(BaseBean result) {
		if (result instanceof R_ContractPhone) {
			R_ContractPhone r_ContractPhone = (R_ContractPhone) result;
			// A successful answer without data empties both the label and the cache, so later
			// fallbacks show nothing.
			if (r_ContractPhone.data == null) {
				tv_phone.setText("");
				ConstantTools.putAcaCheConfig_String(this, "contact_phone", "");
			} else {
				phone = r_ContractPhone.data.phone;
				tv_phone.setText(phone);
				ConstantTools.putAcaCheConfig_String(this, "contact_phone", r_ContractPhone.data.phone);
			}
		} else if (result instanceof R_Version) {
			R_Version r_Version = (R_Version) result;
			version = r_Version.data;
			int code = DeviceUtils.getVersionCode(this);
			if (version != null) {
				// Example: installed code 12 and server code 13 shows the badge, while 13 or
				// higher installed hides it. With no data the badge keeps its layout visibility.
				if (code < version.code) {
					// 有新版本
					iv_version.setVisibility(View.VISIBLE);
				} else {
					// 无新版本
					iv_version.setVisibility(View.GONE);
				}
			}
		} else if (result instanceof R_LoginOut) {
			loadToLogin();
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.ll_version:
			loadToVersion();
			break;
		case R.id.ll_about_we:
			loadToAboutUs();
			break;
		case R.id.ll_contract_we:
			// Dialing needs a number: null (no answer yet) and "" (none known) both show the
			// apology toast.
			if ((phone == null) || phone.equals("")) {
				showToast(this, "非常抱歉，尚无客服电话！");
			} else {
				DialogUtil.dialingToCustomer(this, "欢迎致电星河客服", phone);
			}
			break;
		case R.id.ll_feedback:
			loadToFeedBack();
			break;
		case R.id.ll_cache_clear:
			clearCache();
			break;
		case R.id.tv_loginout:
			reqLoginOut();
			break;
		}
	}
}
