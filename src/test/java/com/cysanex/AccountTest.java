/*
 * Runs the account flows end to end under Robolectric: password login, WeChat and QQ sign-in, SMS
 * registration, password reset and logout. Each test sets up accounts and SMS codes through
 * server.accounts(), clicks the real views of activities opened with open or reached with next,
 * and uses waitFor to wait for replies that arrive later. It then checks the server's records and
 * the app's local state: the user in UserInfo, the token cached under BaseModel.APP_TOKEN and
 * values in ConstantTools config. Error handling is asserted through the text of the latest toast.
 * The helpers at the end type into fields, read text, reach the "my" tab's view and send a bare
 * login request.
 */
package com.cysanex;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.RadioButton;
import android.widget.TextView;

import com.cysanex.apiserver.Accounts;
import com.cysanex.bean.S_Login;
import com.cysanex.bean.UserInfo;
import com.cysanex.cache.ACache;
import com.cysanex.model.BaseModel;
import com.cysanex.model.LoginModel;
import com.cysanex.tangshanquan.ForgetPwdActivity;
import com.cysanex.tangshanquan.LoginActivity;
import com.cysanex.tangshanquan.MainActivity;
import com.cysanex.tangshanquan.R;
import com.cysanex.tangshanquan.Register1Activity;
import com.cysanex.tangshanquan.Register2Activity;
import com.cysanex.tangshanquan.SettingActivity;
import com.cysanex.utils.ConstantTools;
import com.cysanex.utils.GlobalTools;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** J52 log in, J53 WeChat/QQ sign-in, J54 register with an SMS code, J55 reset the password, J56 log out. */
public class AccountTest extends AppTestBase {

	/**
	 * The application context through which UserInfo, ACache and ConstantTools are read.
	 */
	private final Context app = RuntimeEnvironment.getApplication();

	@Test
	public void loginFromMyPageCachesTheUserAndRemembersTheFields() throws Exception {
		String mobile = "13900040001";
		server.accounts().create(mobile, "abc123", "小王", 1);
		// currentItem 4 opens the tab whose fragment myPage reads, the one with the header and
		// settings entries.
		MainActivity main = open(MainActivity.class, new Intent(app, MainActivity.class).putExtra("currentItem", 4));
		myPage(main).findViewById(R.id.iv_header).performClick();
		LoginActivity login = next(main, LoginActivity.class);

		type(login, R.id.et_user_name, mobile);
		type(login, R.id.et_password, "abc123");
		((CheckBox) login.findViewById(R.id.cb_memory_pwd)).setChecked(true);
		// With the remember box checked, a successful login stores the mobile and password, and
		// the fresh LoginActivity below shows them.
		login.findViewById(R.id.tv_login).performClick();
		// Login finishes the activity on success, so isFinishing is the signal that the reply has
		// been handled.
		waitFor(login::isFinishing);

		Accounts.User user = server.accounts().findByMobile(mobile);
		assertEquals(user.id, UserInfo.getUser_id(app));
		assertEquals("小王", UserInfo.getUserInfo(app).nickname);
		// The token cached on the device must map back to the same user on the server.
		assertEquals(user, server.accounts().userOfToken(ACache.get(app).getAsString(BaseModel.APP_TOKEN)));
		LoginActivity again = open(LoginActivity.class, null);
		assertEquals(mobile, text(again, R.id.et_user_name));
		assertEquals("abc123", text(again, R.id.et_password));
		((CheckBox) again.findViewById(R.id.cb_memory_pwd)).setChecked(false); // forget it
		// Unchecking the box clears the stored password under the "m_password" key straight away.
		assertEquals("", ConstantTools.getAcaCheConfig_String(app, "m_password", ""));
	}

	@Test
	public void loginRefusesBadInputWithoutSendingAndShowsTheServersAnswer() throws Exception {
		server.accounts().create("13900040002", "abc123", "小张", 1);
		LoginActivity login = open(LoginActivity.class, null);
		// Each row holds a mobile, a password and the expected toast: empty mobile, a 7-digit
		// mobile, empty password, and a password containing a space.
		String[][] cases = {{"", "abc123", "请输入手机号"}, {"1390004", "abc123", "手机号格式不正确"},
				{"13900040002", "", "请输入密码"}, {"13900040002", "abc 123", "密码格式不正确"}};
		for (String[] c : cases) {
			type(login, R.id.et_user_name, c[0]);
			type(login, R.id.et_password, c[1]);
			login.findViewById(R.id.tv_login).performClick();
			assertEquals(c[2], ShadowToast.getTextOfLatestToast());
		}
		assertTrue(ShadowDialog.getShownDialogs().isEmpty()); // the progress dialog shows only when sending

		// The mobile field still holds the last case's valid number, so only the wrong password
		// goes to the server, and the toast shows the server's reply.
		type(login, R.id.et_password, "abc124");
		login.findViewById(R.id.tv_login).performClick();
		waitFor(() -> "密码错误".equals(ShadowToast.getTextOfLatestToast()));
		assertFalse(UserInfo.isLogin(app));
		assertFalse(login.isFinishing());
	}

	@Test
	public void registerWithAnSmsCodeLogsTheNewUserInAndOpensMain() throws Exception {
		String mobile = "13900040003";
		LoginActivity login = open(LoginActivity.class, null);
		login.findViewById(R.id.tv_register).performClick();
		Register1Activity step1 = next(login, Register1Activity.class);
		type(step1, R.id.et_user_name, mobile);
		step1.findViewById(R.id.tv_get_verify).performClick();
		// VerifyTextView shows 60 right after the click, before the first one-second tick.
		assertEquals("60秒后重发", text(step1, R.id.tv_get_verify));
		assertFalse(step1.findViewById(R.id.tv_get_verify).isEnabled());
		// The code is sent in the background, so the test waits until the server has recorded it.
		waitFor(() -> server.accounts().lastCode(mobile) != null);
		type(step1, R.id.et_verify_code, server.accounts().lastCode(mobile));
		step1.findViewById(R.id.tv_next_step).performClick();
		Register2Activity step2 = next(step1, Register2Activity.class);
		// Step one finishes itself when step two opens.
		assertTrue(step1.isFinishing());

		type(step2, R.id.et_user_name, "小李");
		type(step2, R.id.et_new_pwd, "abc123");
		type(step2, R.id.et_sure_pwd, "abc123");
		((RadioButton) step2.findViewById(R.id.rb_woman)).setChecked(true);
		// Choosing the woman radio button must be saved as sex 2 on the server.
		step2.findViewById(R.id.tv_register).performClick();
		// A successful registration logs the new user in and opens MainActivity directly.
		next(step2, MainActivity.class);

		Accounts.User user = server.accounts().findByMobile(mobile);
		assertEquals("小李", user.nickname);
		assertEquals(2, user.sex);
		assertEquals(user.id, UserInfo.getUser_id(app));
		assertEquals(user, server.accounts().userOfToken(ACache.get(app).getAsString(BaseModel.APP_TOKEN)));
	}

	@Test
	public void registrationNeedsASentAndRightCodeAndANewMobile() throws Exception {
		Register1Activity step1 = open(Register1Activity.class, null);
		type(step1, R.id.et_user_name, "1390004");
		step1.findViewById(R.id.tv_get_verify).performClick();
		// A 7-digit mobile is refused before any code is requested.
		assertEquals("手机号格式不正确", ShadowToast.getTextOfLatestToast());
		type(step1, R.id.et_user_name, "13900040004");
		type(step1, R.id.et_verify_code, "123456");
		step1.findViewById(R.id.tv_next_step).performClick();
		// Moving on without ever requesting a code is refused on the device.
		assertEquals("请先获取验证码", ShadowToast.getTextOfLatestToast());

		step1.findViewById(R.id.tv_get_verify).performClick();
		waitFor(() -> server.accounts().lastCode("13900040004") != null);
		String code = server.accounts().lastCode("13900040004");
		// The entered code always differs from the one the server issued.
		type(step1, R.id.et_verify_code, code.equals("123456") ? "654321" : "123456");
		step1.findViewById(R.id.tv_next_step).performClick();
		waitFor(() -> "验证码错误或已过期".equals(ShadowToast.getTextOfLatestToast()));
		// A wrong code starts no next activity.
		assertNull(shadowOf(step1).getNextStartedActivity());
		// Letting 61 seconds pass runs all 60 countdown ticks, so the button is enabled again.
		passTime(61_000);
		assertEquals("获取验证码", text(step1, R.id.tv_get_verify));
		assertTrue(step1.findViewById(R.id.tv_get_verify).isEnabled());

		// step two without a checked code, then with a mobile already registered
		server.accounts().create("13900040005", "abc123", "老用户", 1);
		// The first mobile never passed a code check, and the second already has an account. Each
		// should get its own refusal toast.
		for (String[] c : new String[][] {{"13900040004", "请先验证手机号"}, {"13900040005", "该手机号已注册"}}) {
			Register2Activity step2 = open(Register2Activity.class,
					new Intent(app, Register2Activity.class).putExtra("mobile", c[0]));
			type(step2, R.id.et_user_name, "新用户");
			type(step2, R.id.et_new_pwd, "abc123");
			type(step2, R.id.et_sure_pwd, "abc123");
			step2.findViewById(R.id.tv_register).performClick();
			waitFor(() -> c[1].equals(ShadowToast.getTextOfLatestToast()));
		}
		// Neither refused attempt may create an account or log anyone in.
		assertNull(server.accounts().findByMobile("13900040004"));
		assertFalse(UserInfo.isLogin(app));
	}

	@Test
	public void forgottenPasswordIsResetWithTheSmsCode() throws Exception {
		String mobile = "13900040006";
		server.accounts().create(mobile, "abc123", "小赵", 1);
		LoginActivity login = open(LoginActivity.class, null);
		login.findViewById(R.id.tv_forget_pwd).performClick();
		ForgetPwdActivity forget = next(login, ForgetPwdActivity.class);
		type(forget, R.id.et_user_name, mobile);
		forget.findViewById(R.id.tv_get_verify).performClick();
		waitFor(() -> server.accounts().lastCode(mobile) != null);
		type(forget, R.id.et_verify_code, server.accounts().lastCode(mobile));
		type(forget, R.id.et_new_pwd, "xyz789");
		type(forget, R.id.et_sure_pwd, "xyz789");
		forget.findViewById(R.id.tv_find_back).performClick();
		// A successful reset returns to LoginActivity with a success toast.
		LoginActivity back = next(forget, LoginActivity.class);
		assertEquals("修改密码成功!", ShadowToast.getTextOfLatestToast());

		// A direct request confirms the old password is now rejected by the server.
		assertEquals("密码错误", loginAnswer(mobile, "abc123").message);
		type(back, R.id.et_user_name, mobile);
		type(back, R.id.et_password, "xyz789");
		back.findViewById(R.id.tv_login).performClick();
		waitFor(back::isFinishing);
		assertEquals(server.accounts().findByMobile(mobile).id, UserInfo.getUser_id(app));
	}

	@Test
	public void passwordResetNeedsARegisteredMobileAndItsOwnCode() throws Exception {
		ForgetPwdActivity forget = open(ForgetPwdActivity.class, null);
		type(forget, R.id.et_user_name, "13900040007");
		forget.findViewById(R.id.tv_get_verify).performClick();
		// The server refuses to send a reset code to a mobile with no account.
		waitFor(() -> "该手机号未注册".equals(ShadowToast.getTextOfLatestToast()));

		// a registration code (mark 1) passes the check but does not reset the password
		String mobile = "13900040008";
		server.accounts().create(mobile, "abc123", "小钱", 1);
		// Issues a mark 1 code directly on the server, without going through the code button.
		String code = server.accounts().newCode(mobile, 1);
		type(forget, R.id.et_user_name, mobile);
		type(forget, R.id.et_verify_code, code);
		type(forget, R.id.et_new_pwd, "xyz789");
		type(forget, R.id.et_sure_pwd, "xyz788");
		forget.findViewById(R.id.tv_find_back).performClick();
		// Mismatched passwords are caught before the request is sent.
		waitFor(() -> "两次输入的密码不一致".equals(ShadowToast.getTextOfLatestToast()));
		type(forget, R.id.et_sure_pwd, "xyz789");
		forget.findViewById(R.id.tv_find_back).performClick();
		// With matching passwords the request reaches the server, which rejects a registration
		// code for a reset.
		waitFor(() -> "验证码错误或已过期".equals(ShadowToast.getTextOfLatestToast()));
		assertNull(shadowOf(forget).getNextStartedActivity());
		// The old password still logs in, so nothing was changed.
		assertNotNull(loginAnswer(mobile, "abc123").success);
	}

	@Test
	public void weChatOnLoginAndQqOnRegisterSignInAThirdPartyUser() throws Exception {
		LoginActivity login = open(LoginActivity.class, null);
		login.findViewById(R.id.iv_weixin_login).performClick();
		// Tapping the WeChat button signs in and finishes the login screen without any mobile
		// being typed.
		waitFor(login::isFinishing);
		// The user created this way has no mobile, and its nickname has the WeChat prefix.
		Accounts.User weChat = server.accounts().find(UserInfo.getUser_id(app));
		assertNull(weChat.mobile);
		assertTrue(weChat.nickname, weChat.nickname.startsWith("微信用户"));
		assertEquals(weChat.nickname, UserInfo.getUserInfo(app).nickname);

		Register2Activity register = open(Register2Activity.class, null);
		// The QQ button on the register screen signs in and opens MainActivity.
		register.findViewById(R.id.iv_qq_register).performClick();
		next(register, MainActivity.class);
		Accounts.User qq = server.accounts().find(UserInfo.getUser_id(app));
		assertTrue(qq.nickname, qq.nickname.startsWith("QQ用户"));
		assertEquals(qq, server.accounts().userOfToken(ACache.get(app).getAsString(BaseModel.APP_TOKEN)));

		// the same identity signs in again as the same user
		LoginActivity again = open(LoginActivity.class, null);
		again.findViewById(R.id.iv_weixin_login).performClick();
		// Login completes in the background, so the test waits until the cached id equals the
		// first WeChat user's id.
		waitFor(() -> weChat.id.equals(UserInfo.getUser_id(app)));
	}

	@Test
	public void logoutFromSettingsEndsTheTokenAndClearsTheUser() throws Exception {
		login("13900040009");
		// The token the earlier login cached, used below to check that the server revoked it.
		String token = ACache.get(app).getAsString(BaseModel.APP_TOKEN);
		// Non-zero counters are stored so the logout's reset to 0 can be seen.
		ConstantTools.putAcaCheConfig_Int(app, "message_count", 3);
		ConstantTools.putAcaCheConfig_Int(app, "point_message_count", 2);
		ConstantTools.putAcaCheConfig_Int(app, GlobalTools.ACTION_SYS_MESSAGE_COUNT, 1);
		MainActivity main = open(MainActivity.class, new Intent(app, MainActivity.class).putExtra("currentItem", 4));
		myPage(main).findViewById(R.id.sl_setting).performClick();
		SettingActivity setting = next(main, SettingActivity.class);

		setting.findViewById(R.id.tv_loginout).performClick();
		LoginActivity login = next(setting, LoginActivity.class);
		// Logout removes the token on the server side as well as on the device.
		assertNull(server.accounts().token(token));
		assertFalse(UserInfo.isLogin(app));
		assertNull(ACache.get(app).getAsString(BaseModel.APP_TOKEN));
		// A default of -1 separates a stored 0 from a key that was removed.
		assertEquals(0, ConstantTools.getAcaCheConfig_Int(app, "message_count", -1));
		assertEquals(0, ConstantTools.getAcaCheConfig_Int(app, "point_message_count", -1));
		assertEquals(0, ConstantTools.getAcaCheConfig_Int(app, GlobalTools.ACTION_SYS_MESSAGE_COUNT, -1));

		// another user logging in there goes on to Main
		server.accounts().create("13900040010", "abc123", "小孙", 1);
		type(login, R.id.et_user_name, "13900040010");
		type(login, R.id.et_password, "abc123");
		login.findViewById(R.id.tv_login).performClick();
		// After a logout, a login on this screen goes on to MainActivity.
		next(login, MainActivity.class);
		assertNotEquals(server.accounts().findByMobile("13900040009").id, UserInfo.getUser_id(app));
	}

	/**
	 * Returns the view of the fragment the pager's adapter gives for position 4, the tab that
	 * tests open with currentItem 4.
	 */
	private static android.view.View myPage(MainActivity main) {
		ViewPager pager = main.findViewById(R.id.vp_main);
		return ((FragmentPagerAdapter) pager.getAdapter()).getItem(4).getView();
	}

	/**
	 * Sets the field's text directly, without key events.
	 */
	private static void type(Activity activity, int id, String text) {
		((EditText) activity.findViewById(id)).setText(text);
	}

	/**
	 * Reads the current text of a TextView or EditText as a plain string.
	 */
	private static String text(Activity activity, int id) {
		return ((TextView) activity.findViewById(id)).getText().toString();
	}

	/**
	 * Sends a login request through LoginModel outside the UI and waits until the Answer arrives.
	 * This lets tests check a password without opening LoginActivity.
	 */
	private Answer loginAnswer(String mobile, String pwd) throws Exception {
		S_Login s_Login = new S_Login();
		s_Login.mobile = mobile;
		s_Login.pwd = pwd;
		Answer answer = new Answer();
		new LoginModel(app, s_Login).requestServerInfo(answer);
		waitFor(answer::arrived);
		return answer;
	}
}
