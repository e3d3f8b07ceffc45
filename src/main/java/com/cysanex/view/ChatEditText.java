/*
 * An EditText whose deleteFace removes, as one unit, whatever sits just before the cursor.
 */
package com.cysanex.view;

import android.content.Context;
import android.text.Editable;
import android.text.style.ImageSpan;
import android.util.AttributeSet;
import android.widget.EditText;

/**
 * 聊天输入框，deleteFace()删除光标前的一个表情或一个字符。
 */
public class ChatEditText extends EditText {

	public ChatEditText(Context context) {
		super(context);
	}

	public ChatEditText(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public ChatEditText(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	public void deleteFace() {
		Editable text = getText();
		int end = getSelectionStart();
		if (text == null || end <= 0) {
			return;
		}
		// Starts by assuming one char, then widens the range for an image span or narrows it to a
		// full code point.
		int start = end - 1;
		// 光标前是表情图片时整段删除
		ImageSpan[] spans = text.getSpans(start, end, ImageSpan.class);
		boolean isFace = false;
		for (ImageSpan span : spans) {
			if (text.getSpanEnd(span) == end) {
				start = Math.min(start, text.getSpanStart(span));
				isFace = true;
			}
		}
		// 普通字符按码点删除（emoji可能占两个char）
		if (!isFace) {
			// A surrogate pair before a cursor at 5 gives start 3, so half a character is never
			// left behind.
			start = Character.offsetByCodePoints(text, end, -1);
		}
		text.delete(start, end);
	}
}
