/*
 * Holds the signed-in user's profile and keeps it in ACache as JSON under fixed keys. Writes go
 * through the two putAcache overloads. Reads go through readUser, which returns null when the
 * context is missing, the entry is missing or the JSON cannot be parsed. The public getters turn
 * that null into a null id, false or an empty UserInfo. The token and secret live under their own
 * keys, apart from the stored profile. clearAcache copies the profile to the last-user key before
 * it removes the profile, token and secret.
 */
package com.cysanex.bean;

import android.content.Context;
import android.text.TextUtils;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.cysanex.cache.ACache;

/**
 * 登录用户信息（登录、注册、第三方登录返回的data），以及本地登录缓存
 */
public class UserInfo {

	private static final String KEY_USER = "user_info";
	private static final String KEY_LAST_USER = "last_user_info";
	private static final String KEY_TOKEN = "token";
	private static final String KEY_SECRET = "secret";

	public String id;
	public String nickname;
	public String avatar;
	public String mobile;
	/** 性别：1男 2女 */
	public int sex;
	/** 个性签名 */
	public String person_sign;
	/** 个人主页封面 */
	public String cover_img;
	/** 登录令牌（只在登录接口返回，存入缓存"token"） */
	public String token;
	/** 密钥（只在登录接口返回，存入缓存"secret"） */
	public String secret;

	/**
	 * 当前登录用户的id，未登录时返回null
	 */
	public static String getUser_id(Context context) {
		UserInfo user = readUser(context, KEY_USER);
		return user == null ? null : user.id;
	}

	/**
	 * 当前登录用户的id，未登录时返回def
	 */
	public static String getUser_id(Context context, String def) {
		String id = getUser_id(context);
		// An empty id counts as not logged in, the same as null.
		return TextUtils.isEmpty(id) ? def : id;
	}

	public static boolean isLogin(Context context) {
		return !TextUtils.isEmpty(getUser_id(context));
	}

	/**
	 * 当前登录用户，未登录时返回一个空的UserInfo（不返回null）
	 */
	public static UserInfo getUserInfo(Context context) {
		UserInfo user = readUser(context, KEY_USER);
		return user == null ? new UserInfo() : user;
	}

	/**
	 * 上一次退出登录的用户，没有时返回null
	 */
	public static UserInfo getLastUserInfo(Context context) {
		return readUser(context, KEY_LAST_USER);
	}

	/**
	 * 保存登录用户；带有token/secret时同时更新缓存的令牌
	 */
	public static void putAcache(UserInfo userInfo, Context context) {
		if (userInfo == null || context == null) {
			return;
		}
		ACache aCache = ACache.get(context);
		if (!TextUtils.isEmpty(userInfo.token)) {
			aCache.put(KEY_TOKEN, userInfo.token);
			// A null secret is stored as "" instead of being passed on, because ACache.put treats
			// null as a delete.
			aCache.put(KEY_SECRET, userInfo.secret == null ? "" : userInfo.secret);
		}
		// 令牌单独保存，用户信息里不保留，避免旧令牌覆盖刷新后的令牌
		JSONObject json = (JSONObject) JSON.toJSON(userInfo);
		json.remove("token");
		json.remove("secret");
		aCache.put(KEY_USER, json.toJSONString());
	}

	/**
	 * 保存刷新后的令牌和密钥
	 */
	public static void putAcache(Context context, R_Token.Token token) {
		if (token == null || context == null) {
			return;
		}
		ACache aCache = ACache.get(context);
		aCache.put(KEY_TOKEN, token.token == null ? "" : token.token);
		aCache.put(KEY_SECRET, token.secret == null ? "" : token.secret);
	}

	/**
	 * 退出登录：当前用户记为"上一次用户"，清除用户信息和令牌
	 */
	public static void clearAcache(Context context) {
		ACache aCache = ACache.get(context);
		String user = aCache.getAsString(KEY_USER);
		if (!TextUtils.isEmpty(user)) {
			// Only a non-empty profile is copied, so a second logout does not erase the earlier
			// last user.
			aCache.put(KEY_LAST_USER, user);
		}
		aCache.remove(KEY_USER);
		aCache.remove(KEY_TOKEN);
		aCache.remove(KEY_SECRET);
	}

	private static UserInfo readUser(Context context, String key) {
		if (context == null) {
			return null;
		}
		String json = ACache.get(context).getAsString(key);
		if (TextUtils.isEmpty(json)) {
			return null;
		}
		try {
			// Any parse failure reads as "no user" instead of throwing.
			return JSON.parseObject(json, UserInfo.class);
		} catch (Exception e) {
			return null;
		}
	}
}
