/*
 * Shared constants for the app: list-load direction codes, the comment length limit, payment and
 * third-party login type codes, broadcast action strings and cache key names. Nothing here is
 * computed. Callers compare, send or store these values directly, so changing one changes what
 * other code sends, matches or reads.
 */
package com.cysanex.utils;

/**
 * 全局常量：列表加载方向、评论长度、支付方式、第三方登录类型、广播 action 与缓存 key
 */
public class GlobalTools {

	/** 列表加载方向：刷新（追加新数据） */
	public static final int REFRESH = 1;
	/** 列表加载方向：加载更多 */
	public static final int MORE = 2;
	/** 列表加载方向：首次加载（替换列表） */
	public static final int FIREST = 3;

	/** 评论最大字数 */
	public static final int Comment_Length = 200;

	/** 支付方式，name() 作为 pay_type 发送 */
	public enum PayType {
		/**
		 * Renaming a constant changes the string that goes out, because name() is the form that is
		 * sent.
		 */
		NOPAY, WX, ALI
	}

	/** 第三方登录类型（source_type）：QQ */
	public static final int TPOS_QQ = 1;
	/** 第三方登录类型（source_type）：微信 */
	public static final int TPOS_WEIXING = 2;

	// 广播 action
	public static final String ACTION_SHOW_MESSAGE = "com.cysanex.tangshanquan.show_message";
	/**
	 * Senders and receivers match only on the exact action string, so both sides must use the same
	 * constant.
	 */
	public static final String ACTION_HINT_MESSAGE = "com.cysanex.tangshanquan.hint_message";
	public static final String ACTION_SHOW_SYS_MESSAGE = "com.cysanex.tangshanquan.show_sys_message";
	public static final String ACTION_HINT_SYS_MESSAGE = "com.cysanex.tangshanquan.hint_sys_message";
	public static final String ACTION_SHOW_SIGN_MESSAGE = "com.cysanex.tangshanquan.show_sign_message";
	public static final String ACTION_HINT_SIGN_MESSAGE = "com.cysanex.tangshanquan.hint_sign_message";
	public static final String ACTION_POINT_SHOW_MESSAGE = "com.cysanex.tangshanquan.point_show_message";
	public static final String ACTION_POINT_HINT_MESSAGE = "com.cysanex.tangshanquan.point_hint_message";
	/**
	 * The PUSH_ actions share the package prefix of the ACTION_ ones but are separate identifiers,
	 * and each needs its own receiver registration.
	 */
	public static final String PUSH_HOT_POINT = "com.cysanex.tangshanquan.push_hot_point";
	public static final String PUSH_NEW_MESSAGE = "com.cysanex.tangshanquan.push_new_message";

	// 缓存 key（其他地方也直接用字面量 "message_count"、"point_message_count" 读写）
	public static final String ACTION_MESSAGE_COUNT = "message_count";
	/**
	 * These are plain key strings; changing one here does not change places that write the literal
	 * directly.
	 */
	public static final String ACTION_SYS_MESSAGE_COUNT = "sys_message_count";
	public static final String ACTION__POINT_MESSAGE_COUNT = "point_message_count";
	public static final String ACTION_HAS_SIGN_MESSAGE = "has_sign_message";
}
