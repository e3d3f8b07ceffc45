/*
 * Adds a clear icon as the right compound drawable of an EditText. Listening to its own text, it
 * shows the icon only while text exists and calls the optional listener after every change. A
 * touch released over the icon area empties the field, which runs the same text callback.
 */
package com.cysanex.view;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;

/**
 * 右侧带清除按钮的输入框，有文字时显示清除按钮，点击清空。
 * 文字变化时回调OnTextChangedListener。
 */
public class EditTextClear extends EditText implements TextWatcher {

	private Drawable mClearDrawable;
	private OnTextChangedListener listener;

	public EditTextClear(Context context) {
		super(context);
		init();
	}

	public EditTextClear(Context context, AttributeSet attrs) {
		super(context, attrs);
		init();
	}

	public EditTextClear(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		init();
	}

	private void init() {
		// Context.getDrawable with an id requires API 21 or later.
		mClearDrawable = getContext().getDrawable(android.R.drawable.ic_menu_close_clear_cancel);
		int size = (int) (20 * getResources().getDisplayMetrics().density);
		mClearDrawable.setBounds(0, 0, size, size);
		setClearIconVisible(false);
		addTextChangedListener(this);
	}

	public void setOnTextChangedListener(OnTextChangedListener listener) {
		this.listener = listener;
	}

	private void setClearIconVisible(boolean visible) {
		Drawable[] drawables = getCompoundDrawables();
		// Keeps the left, top and bottom drawables and swaps only index 2, the right one.
		setCompoundDrawables(drawables[0], drawables[1], visible ? mClearDrawable : null, drawables[3]);
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		// 点在清除按钮上时清空文字
		if (event.getAction() == MotionEvent.ACTION_UP && getCompoundDrawables()[2] != null) {
			// The hit area starts where the right padding, which includes the drawable, begins;
			// with width 600 and total right padding 60, an x between 540 and 600 clears the text.
			int start = getWidth() - getTotalPaddingRight();
			if (event.getX() > start && event.getX() < getWidth()) {
				// setText fires afterTextChanged, which hides the icon and notifies the listener.
				setText("");
				// Consuming the up event stops a click or cursor move from following.
				return true;
			}
		}
		return super.onTouchEvent(event);
	}

	/**
	 * 关闭软键盘
	 */
	public void closeKeybord() {
		InputMethodManager imm = (InputMethodManager) getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
		if (imm != null) {
			imm.hideSoftInputFromWindow(getWindowToken(), 0);
		}
	}

	@Override
	public void beforeTextChanged(CharSequence s, int start, int count, int after) {
	}

	@Override
	public void onTextChanged(CharSequence s, int start, int before, int count) {
	}

	@Override
	public void afterTextChanged(Editable s) {
		// Runs for every change, including programmatic ones such as the clear button.
		setClearIconVisible(s.length() > 0);
		if (listener != null) {
			listener.onTextChangedListener();
		}
	}

	public interface OnTextChangedListener {
		void onTextChangedListener();
	}
}
