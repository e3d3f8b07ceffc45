// API 替身服务器（stand-in for the app's backend, which can't be had）：账号相关接口。
// 短信验证码随机生成，写进日志（相当于短信网关发出的短信）。
package com.cysanex.apiserver;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;

import java.util.LinkedHashMap;
import java.util.Map;

public class AccountHandlers {

	private final ApiServer server;
	private final Accounts accounts;

	public AccountHandlers(ApiServer server) {
		this.server = server;
		this.accounts = server.accounts();
		server.route("/v1/Token/CreateToken.json", this::createToken);
		server.route("/v1/MobileCode/getSmsCode.json", this::getSmsCode);
		server.route("/v1/MobileCode/CheckSmsCode.json", this::checkSmsCode);
		server.route("/v1/UserInfo/AddPhoneUserInfo.json", this::register);
		server.route("/v1/UserInfo/CheckPhoneLogin.json", this::login);
		server.route("/v1/UserInfo/AddThirdUserInfo.json", this::thirdLogin);
		server.route("/v1/UserInfo/GetNewPwd.json", this::newPassword);
		server.route("/v1/UserInfo/Logout.json", this::logout);
	}

	// 用户 id 换新令牌；带了旧令牌（签名已按它的 secret 验过）时它必须属于该用户，旧令牌作废
	private Reply createToken(Request req) {
		Accounts.User u = accounts.find(req.param("user_id", null));
		if (u == null) {
			return Reply.fail(ApiServer.RET_FAIL, "用户不存在");
		}
		Accounts.Token old = accounts.token(req.param("token", null));
		if (old != null) {
			if (!old.userId.equals(u.id)) {
				return Reply.fail(ApiServer.RET_FORBIDDEN, "令牌与用户不符");
			}
			accounts.endToken(old.token);
		}
		Accounts.Token t = accounts.issueToken(u);
		Map<String, Object> data = new LinkedHashMap<String, Object>();
		data.put("token", t.token);
		data.put("secret", t.secret);
		return Reply.ok(data);
	}

	// mark：1 注册（也用于活动报名表的验证字段），2 找回密码，3 投票活动报名
	private Reply getSmsCode(Request req) {
		String mobile = req.param("mobile", "");
		if (!isPhone(mobile)) {
			return Reply.fail(ApiServer.RET_FAIL, "手机号格式不正确");
		}
		int mark = req.intParam("mark", 0);
		if (mark < 1 || mark > 3) {
			return Reply.fail(ApiServer.RET_FAIL, "参数错误");
		}
		if (mark == 2 && accounts.findByMobile(mobile) == null) {
			return Reply.fail(ApiServer.RET_FAIL, "该手机号未注册");
		}
		String code = accounts.newCode(mobile, mark);
		server.log("[短信] 发往 " + mobile + "：您的验证码是 " + code + "（mark=" + mark + "），"
				+ Accounts.codeLifetimeMillis / 60000 + "分钟内有效。");
		return Reply.ok(null, "验证码已发送");
	}

	// 校验验证码（不消耗）；注册用的验证码通过后该手机号可注册
	private Reply checkSmsCode(Request req) {
		String mobile = req.param("mobile", "");
		String code = req.need("mobile_code", "验证码为空");
		if (accounts.checkCode(mobile, code) == 0) {
			return Reply.fail(ApiServer.RET_FAIL, "验证码错误或已过期");
		}
		return Reply.ok(null, "验证成功");
	}

	// 手机号注册：该手机号须刚通过 CheckSmsCode（注册不再带验证码）
	private Reply register(Request req) {
		String mobile = req.param("mobile", "");
		if (!isPhone(mobile)) {
			return Reply.fail(ApiServer.RET_FAIL, "手机号格式不正确");
		}
		String username = req.need("username", "用户名为空");
		String pwd = checkPwd(req.param("pwd", ""));
		int sex = req.intParam("sex", 1) == 2 ? 2 : 1;
		Accounts.User u;
		synchronized (accounts) {
			if (accounts.findByMobile(mobile) != null) {
				return Reply.fail(ApiServer.RET_FAIL, "该手机号已注册");
			}
			if (!accounts.isVerified(mobile, true)) {
				return Reply.fail(ApiServer.RET_FAIL, "请先验证手机号");
			}
			u = accounts.create(mobile, pwd, username, sex);
		}
		u.device_number = req.param("device_number", null);
		server.log("注册用户 " + u.id + "（" + mobile + "）");
		return Reply.ok(accounts.userInfo(u, accounts.issueToken(u)), "注册成功");
	}

	private Reply login(Request req) {
		String mobile = req.param("mobile", "");
		Accounts.User u = accounts.findByMobile(mobile);
		if (u == null) {
			return Reply.fail(ApiServer.RET_FAIL, "该手机号未注册");
		}
		if (!accounts.checkPassword(u, req.param("pwd"))) {
			return Reply.fail(ApiServer.RET_FAIL, "密码错误");
		}
		u.device_number = req.param("device_number", null);
		return Reply.ok(accounts.userInfo(u, accounts.issueToken(u)), "登录成功");
	}

	// 第三方登录：按 (source_type, openid) 找到或建立用户，资料取自 third_json（QQ 或微信的字段）
	private Reply thirdLogin(Request req) {
		String sourceType = req.need("source_type", "参数错误");
		JSONObject third;
		try {
			third = JSON.parseObject(req.param("third_json", ""));
		} catch (RuntimeException e) {
			third = null;
		}
		String openid = third == null ? null : third.getString("openid");
		if (openid == null || openid.isEmpty()) {
			return Reply.fail(ApiServer.RET_FAIL, "第三方信息有误");
		}
		Accounts.User u;
		synchronized (accounts) {
			u = accounts.findByThird(sourceType, openid);
			if (u == null) {
				String nickname = third.getString("nickname");
				// QQ 的 gender 由应用换成编号（MapUtils.getSexID），微信的 sex 原样带来：文字或编号都认
				String g = first(third.getString("gender"), third.getString("sex"));
				int sex = "女".equals(g) || "2".equals(g) ? 2 : 1;
				u = accounts.create(null, null, nickname == null || nickname.isEmpty() ? "用户" : nickname, sex);
				String avatar = first(third.getString("figureurl_qq_2"), third.getString("figureurl_qq_1"),
						third.getString("headimgurl"));
				if (avatar != null) {
					u.avatar = avatar;
				}
				accounts.bindThird(u, sourceType, openid);
				server.log("第三方用户 " + u.id + "（" + sourceType + ":" + openid + "）");
			}
		}
		u.device_number = req.param("device_number", null);
		return Reply.ok(accounts.userInfo(u, accounts.issueToken(u)), "登录成功");
	}

	// 找回密码：验证码须是 mark 2 发出的，用后作废；旧令牌全部作废
	private Reply newPassword(Request req) {
		String mobile = req.param("mobile", "");
		Accounts.User u = accounts.findByMobile(mobile);
		if (u == null) {
			return Reply.fail(ApiServer.RET_FAIL, "该手机号未注册");
		}
		String pwd = checkPwd(req.param("pwd", ""));
		if (!accounts.consumeCode(mobile, 2, req.param("mobile_code", ""))) {
			return Reply.fail(ApiServer.RET_FAIL, "验证码错误或已过期");
		}
		accounts.setPassword(u, pwd);
		accounts.endTokens(u.id);
		return Reply.ok(null, "修改密码成功");
	}

	// 退出登录：作废本次令牌（须属于 user_id），不再向该设备推送
	private Reply logout(Request req) {
		Accounts.Token t = accounts.token(req.param("token", null));
		String uid = req.param("user_id", null);
		if (t != null && (uid == null || uid.equals(t.userId))) {
			accounts.endToken(t.token);
			Accounts.User u = accounts.find(t.userId);
			if (u != null) {
				u.device_number = null;
			}
		}
		return Reply.ok(null, "已退出登录");
	}

	static boolean isPhone(String s) {
		return s != null && s.matches("1\\d{10}");
	}

	private static String checkPwd(String pwd) {
		if (pwd.length() < 6 || pwd.length() > 20) {
			throw new ApiException(ApiServer.RET_FAIL, "密码长度应为6-20位");
		}
		return pwd;
	}

	private static String first(String... values) {
		for (String v : values) {
			if (v != null && !v.isEmpty()) {
				return v;
			}
		}
		return null;
	}
}
