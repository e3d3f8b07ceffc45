/*
 * Supplies the list for an emoji panel from a fixed array of Unicode escapes, through a lazily
 * created shared instance.
 */
package com.cysanex.utils;

import android.content.Context;
import android.text.SpannableStringBuilder;

import java.util.ArrayList;
import java.util.Arrays;

/**
 * 表情：表情面板使用的 Unicode 表情列表
 */
public class EmojiUtils {

	private static final String[] EMOJI = {
			"\uD83D\uDE00", "\uD83D\uDE01", "\uD83D\uDE02", "\uD83D\uDE03", "\uD83D\uDE04",
			"\uD83D\uDE05", "\uD83D\uDE06", "\uD83D\uDE09", "\uD83D\uDE0A", "\uD83D\uDE0B",
			"\uD83D\uDE0D", "\uD83D\uDE0E", "\uD83D\uDE0F", "\uD83D\uDE12", "\uD83D\uDE13",
			"\uD83D\uDE14", "\uD83D\uDE18", "\uD83D\uDE1C", "\uD83D\uDE1D", "\uD83D\uDE1E",
			"\uD83D\uDE20", "\uD83D\uDE21", "\uD83D\uDE22", "\uD83D\uDE23", "\uD83D\uDE24",
			"\uD83D\uDE25", "\uD83D\uDE28", "\uD83D\uDE29", "\uD83D\uDE2A", "\uD83D\uDE2D",
			"\uD83D\uDE30", "\uD83D\uDE31", "\uD83D\uDE32", "\uD83D\uDE33", "\uD83D\uDE37",
			"\uD83D\uDC4D", "\uD83D\uDC4E", "\uD83D\uDC4F", "\uD83D\uDE4F", "\u2764"
	};

	private static EmojiUtils instance;

	public static synchronized EmojiUtils getInstance(Context context) {
		if (instance == null) {
			instance = new EmojiUtils();
		}
		return instance;
	}

	/** 表情列表，name 为 "emoji"；其他名称没有对应列表，返回 null */
	public ArrayList<String> getEmoList(String name) {
		// Only the exact name "emoji" matches; any other name, including null, returns null.
		if (!"emoji".equals(name)) {
			return null;
		}
		// Returns a new list on each call, so callers may edit it without changing the shared
		// array.
		return new ArrayList<String>(Arrays.asList(EMOJI));
	}

	/** 把表情转换成可插入输入框的文字 */
	public SpannableStringBuilder convertToEmoji(String face) {
		// Wraps the text with no spans; a null face becomes an empty builder.
		return new SpannableStringBuilder(face == null ? "" : face);
	}
}
