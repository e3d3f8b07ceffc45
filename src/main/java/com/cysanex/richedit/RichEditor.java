/*
 * Keeps the editor content in a Java field and regenerates the whole page from it whenever a
 * setting or the content changes. Each setter stores its value and calls render, which builds
 * inline CSS from height, font size and padding and reloads the page. Inside the page, a script
 * sends every input event's innerHTML to Bridge. Bridge updates the field on the main thread and
 * notifies the listener. Rendering is skipped until init has finished.
 */
package com.cysanex.richedit;

import android.annotation.SuppressLint;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.util.AttributeSet;
import android.webkit.JavascriptInterface;
import android.webkit.WebView;

/**
 * 基于 WebView 的富文本编辑器（可编辑的 div）。
 * 内容保存在 Java 字段 html 中：setHtml / insertImage 直接修改它并重新显示，
 * 用户在页面中的输入通过 JS 接口回传，所以 getHtml 不依赖执行 JavaScript。
 */
public class RichEditor extends WebView {

	public interface OnTextChangeListener {
		void onTextChange(String text);
	}

	private String html = "";
	private String placeholder = "";
	private int editorHeight;
	private int fontSize;
	private int paddingLeft, paddingTop, paddingRight, paddingBottom;
	private OnTextChangeListener listener;
	private Handler handler;
	/**
	 * Stays false while WebView's constructor runs; init sets it so that render starts producing
	 * pages.
	 */
	private boolean ready;

	public RichEditor(Context context) {
		super(context);
		init();
	}

	public RichEditor(Context context, AttributeSet attrs) {
		super(context, attrs);
		init();
	}

	public RichEditor(Context context, AttributeSet attrs, int defStyleAttr) {
		super(context, attrs, defStyleAttr);
		init();
	}

	@SuppressLint({"SetJavaScriptEnabled", "AddJavascriptInterface"})
	private void init() {
		handler = new Handler(Looper.getMainLooper());
		getSettings().setJavaScriptEnabled(true);
		getSettings().setAllowFileAccess(true);
		setVerticalScrollBarEnabled(false);
		setHorizontalScrollBarEnabled(false);
		// This name must match the RichEditorBridge object that the page script in render calls.
		addJavascriptInterface(new Bridge(), "RichEditorBridge");
		ready = true;
		render();
	}

	public void setOnTextChangeListener(OnTextChangeListener listener) {
		this.listener = listener;
	}

	/**
	 * Replaces the content and reloads without calling the text-change listener.
	 */
	public void setHtml(String contents) {
		html = contents == null ? "" : contents;
		render();
	}

	public String getHtml() {
		return html;
	}

	public void setPlaceholder(String placeholder) {
		this.placeholder = placeholder == null ? "" : placeholder;
		render();
	}

	/** 编辑区最小高度（px） */
	public void setEditorHeight(int px) {
		editorHeight = px;
		render();
	}

	/** 编辑区字体大小（css px） */
	public void setEditorFontSize(int px) {
		fontSize = px;
		render();
	}

	/** 编辑区内边距（css px） */
	@Override
	public void setPadding(int left, int top, int right, int bottom) {
		paddingLeft = left;
		paddingTop = top;
		paddingRight = right;
		paddingBottom = bottom;
		render();
	}

	/** 在内容末尾插入图片 */
	public void insertImage(String url, String alt) {
		// Appends at the end of html, not at the caret, then reloads and notifies, because the
		// page script reports only user input.
		html += "<img src=\"" + attr(url) + "\" alt=\"" + attr(alt) + "\" /><br />";
		render();
		notifyChange();
	}

	private void notifyChange() {
		if (listener != null) {
			listener.onTextChange(html);
		}
	}

	private void render() {
		// 父类构造过程中可能回调 setPadding，此时还未初始化
		if (!ready) {
			return;
		}
		float density = getResources().getDisplayMetrics().density;
		StringBuilder style = new StringBuilder("outline:0;word-wrap:break-word;");
		if (editorHeight > 0) {
			// Converts device pixels to CSS pixels: 300 at density 2.0 gives min-height:150px.
			// Font size and padding are written as given.
			style.append("min-height:").append((int) (editorHeight / density)).append("px;");
		}
		if (fontSize > 0) {
			style.append("font-size:").append(fontSize).append("px;");
		}
		style.append("padding:").append(paddingTop).append("px ").append(paddingRight).append("px ")
				.append(paddingBottom).append("px ").append(paddingLeft).append("px;");
		String page = "<!DOCTYPE html><html><head><meta charset=\"utf-8\">"
				+ "<meta name=\"viewport\" content=\"width=device-width, initial-scale=1\">"
				+ "<style>body{margin:0;}img{max-width:100%;}"
				+ "#editor:empty:before{content:attr(placeholder);color:#999;}</style></head><body>"
				+ "<div id=\"editor\" contenteditable=\"true\" style=\"" + style + "\" placeholder=\""
				+ attr(placeholder) + "\">" + html + "</div>"
				+ "<script>var e=document.getElementById('editor');"
				+ "e.addEventListener('input',function(){RichEditorBridge.onChange(e.innerHTML);});</script>"
				+ "</body></html>";
		loadDataWithBaseURL("file:///", page, "text/html", "UTF-8", null);
	}

	private static String attr(String value) {
		// Escapes only double quotes, for values placed inside double-quoted attributes: a"b
		// becomes a&quot;b.
		return value == null ? "" : value.replace("\"", "&quot;");
	}

	/** 页面内容改变时由 JavaScript 调用（在 WebView 的线程上） */
	private class Bridge {
		@JavascriptInterface
		public void onChange(final String text) {
			// JavaScript interface calls arrive off the main thread, so the update is posted to
			// the main looper before html or the listener is touched.
			handler.post(new Runnable() {
				@Override
				public void run() {
					// Only stores and notifies, without render, because the page already shows
					// this text.
					html = text == null ? "" : text;
					notifyChange();
				}
			});
		}
	}
}
