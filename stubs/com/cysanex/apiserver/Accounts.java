// API 替身服务器（stand-in for the app's backend, which can't be had）：用户、令牌和短信验证码，全部在内存里。
package com.cysanex.apiserver;

import com.alibaba.fastjson.JSONObject;

import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.security.SecureRandom;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.Map;

public class Accounts {

	/** 新令牌的有效期（毫秒）；测试可改小，或用 expireTokens() 让现有令牌立即过期 */
	public static volatile long tokenLifetimeMillis = 7L * 24 * 3600 * 1000;
	/** 短信验证码有效期（毫秒） */
	public static volatile long codeLifetimeMillis = 10L * 60 * 1000;
	/** 验证码校验通过后，可凭此注册的时长（毫秒） */
	public static volatile long verifiedLifetimeMillis = 30L * 60 * 1000;

	public static final String DEFAULT_AVATAR = "/files/avatar.png";
	public static final String DEFAULT_COVER = "/files/cover.png";

	public static class User {
		public String id;
		public String mobile;
		public String nickname;
		public String avatar;
		public int sex;
		public String person_sign;
		public String cover_img;
		public String device_number;
		String salt;
		String pwdHash;
	}

	public static class Token {
		public final String token;
		public final String secret;
		public final String userId;
		volatile long expiresAt;

		Token(String token, String secret, String userId, long expiresAt) {
			this.token = token;
			this.secret = secret;
			this.userId = userId;
			this.expiresAt = expiresAt;
		}

		public boolean isValid() {
			return System.currentTimeMillis() < expiresAt;
		}
	}

	private static class Code {
		final String code;
		final long expiresAt;

		Code(String code, long expiresAt) {
			this.code = code;
			this.expiresAt = expiresAt;
		}
	}

	private final SecureRandom random = new SecureRandom();
	private int nextId = 10001;
	private final Map<String, User> users = new LinkedHashMap<String, User>();
	private final Map<String, User> byMobile = new HashMap<String, User>();
	private final Map<String, User> byThird = new HashMap<String, User>();
	private final Map<String, Token> tokens = new HashMap<String, Token>();   // 含已过期的（还能验签）
	private final Map<String, Code> codes = new HashMap<String, Code>();      // "mobile#mark" -> 验证码
	private final Map<String, String> lastCodes = new HashMap<String, String>();
	private final Map<String, Long> verified = new HashMap<String, Long>();   // 可注册的手机号 -> 截止时间

	// ---- 用户 ----

	public synchronized User find(String id) {
		return id == null ? null : users.get(id);
	}

	public synchronized User findByMobile(String mobile) {
		return mobile == null ? null : byMobile.get(mobile);
	}

	public synchronized User findByThird(String sourceType, String openid) {
		return byThird.get(sourceType + ":" + openid);
	}

	/** 新建用户；mobile 为 null 表示第三方用户 */
	public synchronized User create(String mobile, String pwd, String nickname, int sex) {
		User u = new User();
		u.id = String.valueOf(nextId++);
		u.mobile = mobile;
		u.nickname = nickname;
		u.sex = sex;
		u.avatar = DEFAULT_AVATAR;
		u.cover_img = DEFAULT_COVER;
		u.person_sign = "";
		users.put(u.id, u);
		if (mobile != null) {
			byMobile.put(mobile, u);
		}
		if (pwd != null) {
			setPassword(u, pwd);
		}
		return u;
	}

	public synchronized void bindThird(User u, String sourceType, String openid) {
		byThird.put(sourceType + ":" + openid, u);
	}

	public synchronized void setPassword(User u, String pwd) {
		u.salt = hex(randomBytes(8));
		u.pwdHash = hash(u.salt + pwd);
	}

	public synchronized boolean checkPassword(User u, String pwd) {
		return u.pwdHash != null && pwd != null && u.pwdHash.equals(hash(u.salt + pwd));
	}

	/** 登录回答：UserInfo 的字段加上 token 和 secret */
	public JSONObject userInfo(User u, Token t) {
		JSONObject o = new JSONObject(true);
		o.put("id", u.id);
		o.put("nickname", u.nickname);
		o.put("avatar", u.avatar);
		o.put("mobile", u.mobile);
		o.put("sex", u.sex);
		o.put("person_sign", u.person_sign);
		o.put("cover_img", u.cover_img);
		if (t != null) {
			o.put("token", t.token);
			o.put("secret", t.secret);
		}
		return o;
	}

	// ---- 令牌 ----

	public synchronized Token issueToken(User u) {
		Token t = new Token(hex(randomBytes(16)), hex(randomBytes(16)), u.id,
				System.currentTimeMillis() + tokenLifetimeMillis);
		tokens.put(t.token, t);
		return t;
	}

	/** 令牌（有效或已过期）；未知时为 null */
	public synchronized Token token(String token) {
		return token == null ? null : tokens.get(token);
	}

	/** 有效令牌的用户 */
	public synchronized User userOfToken(String token) {
		Token t = token(token);
		return t != null && t.isValid() ? users.get(t.userId) : null;
	}

	public synchronized void endToken(String token) {
		if (token != null) {
			tokens.remove(token);
		}
	}

	public synchronized void endTokens(String userId) {
		Iterator<Token> it = tokens.values().iterator();
		while (it.hasNext()) {
			if (it.next().userId.equals(userId)) {
				it.remove();
			}
		}
	}

	/** 让现有的全部令牌立即过期（测试用）；过期令牌仍可验签，可凭它 CreateToken */
	public synchronized void expireTokens() {
		for (Token t : tokens.values()) {
			t.expiresAt = 0;
		}
	}

	// ---- 短信验证码 ----

	/** 为 (mobile, mark) 生成新的 6 位验证码 */
	public synchronized String newCode(String mobile, int mark) {
		String code = String.valueOf(100000 + random.nextInt(900000));
		codes.put(mobile + "#" + mark, new Code(code, System.currentTimeMillis() + codeLifetimeMillis));
		lastCodes.put(mobile, code);
		return code;
	}

	/** 最近发往该手机号的验证码（测试用），没有时为 null */
	public synchronized String lastCode(String mobile) {
		return lastCodes.get(mobile);
	}

	/** 与该手机号任一未过期验证码相符时返回其 mark，否则 0；不消耗验证码。mark 1 相符时该手机号可注册 */
	public synchronized int checkCode(String mobile, String code) {
		for (int mark = 1; mark <= 3; mark++) {
			if (matches(mobile, mark, code)) {
				if (mark == 1) {
					verified.put(mobile, System.currentTimeMillis() + verifiedLifetimeMillis);
				}
				return mark;
			}
		}
		return 0;
	}

	/** 验证码相符则消耗它并返回 true */
	public synchronized boolean consumeCode(String mobile, int mark, String code) {
		if (!matches(mobile, mark, code)) {
			return false;
		}
		codes.remove(mobile + "#" + mark);
		return true;
	}

	/** 该手机号是否刚通过注册验证码校验；consume 为 true 时用掉这次校验 */
	public synchronized boolean isVerified(String mobile, boolean consume) {
		Long until = verified.get(mobile);
		boolean ok = until != null && System.currentTimeMillis() < until;
		if (consume) {
			verified.remove(mobile);
		}
		return ok;
	}

	private boolean matches(String mobile, int mark, String code) {
		Code c = codes.get(mobile + "#" + mark);
		return c != null && code != null && c.code.equals(code.trim()) && System.currentTimeMillis() < c.expiresAt;
	}

	// ---- 工具 ----

	private byte[] randomBytes(int n) {
		byte[] b = new byte[n];
		random.nextBytes(b);
		return b;
	}

	private static String hash(String s) {
		try {
			return hex(MessageDigest.getInstance("SHA-256").digest(s.getBytes(StandardCharsets.UTF_8)));
		} catch (NoSuchAlgorithmException e) {
			throw new IllegalStateException(e);
		}
	}

	static String hex(byte[] b) {
		StringBuilder sb = new StringBuilder();
		for (byte x : b) {
			sb.append(String.format("%02x", x & 0xff));
		}
		return sb.toString();
	}
}
