/*
 * Shows one system message, whose HTML body arrives in the launching intent under the key
 * "message". onCreate sets the layout and then calls initView before initData. That order matters
 * because initView finds and configures the WebView that initData then loads the content into.
 */
package com.cysanex.tangshanquan;

import android.os.Bundle;
import android.view.View;
import android.webkit.WebSettings;
import android.webkit.WebSettings.LayoutAlgorithm;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.cysanex.base.BaseTitleActivity;
import com.cysanex.bean.SysMessage;

public class SysMessageDetailsActivity extends BaseTitleActivity {
	private SysMessage message;

	private WebView wv_content;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.sys_message_details);
		setCustomTitle();
		initView();
		initData();

	}

	private void initView() {
		wv_content = (WebView) findViewById(R.id.wv_content);
		WebSettings webSettings = wv_content.getSettings();
		webSettings.setJavaScriptCanOpenWindowsAutomatically(true);
		webSettings.setUseWideViewPort(true);
		webSettings.setLayoutAlgorithm(LayoutAlgorithm.SINGLE_COLUMN);
		webSettings.setAllowFileAccess(false);
		webSettings.setBuiltInZoomControls(false);
		webSettings.setSupportZoom(false);
		webSettings.setLoadWithOverviewMode(true);
		webSettings.setJavaScriptEnabled(true);
		// Uses the inner client below, so links clicked inside the message keep loading in this
		// WebView.
		wv_content.setWebViewClient(new webViewClient());
	}

	private void initData() {
		img_back.setVisibility(View.VISIBLE);
		txt_tab_title.setText(R.string.message_details);
		message = (SysMessage) getIntent().getSerializableExtra("message");
		// A null base URL with the text/html type renders message.content as an HTML string. The
		// intent must carry a non-null SysMessage, or the field access throws.
		wv_content.loadDataWithBaseURL(null, message.content, "text/html",
				"UTF-8", null);
	}

	private class webViewClient extends WebViewClient {
		@Override
		public boolean shouldOverrideUrlLoading(WebView view, String url) {
			// Loading the URL in the same view and returning true keeps link navigation inside
			// this WebView, rather than handing it to another app.
			view.loadUrl(url);
			return true;
		}
	}
}
