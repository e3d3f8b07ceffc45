/*
 * Shows the reporting guidelines. On creation it requests an article through ArticleModel, and
 * when an R_Article arrives it loads the address that article carries into the web view. Rejected
 * or failed requests do nothing, leaving the page blank.
 */
package com.cysanex.tangshanquan;

import android.os.Bundle;
import android.view.View;
import android.webkit.WebView;

import com.cysanex.base.BaseTitleActivity;
import com.cysanex.bean.BaseBean;
import com.cysanex.bean.R_Article;
import com.cysanex.callback.HttpReqCallBack;
import com.cysanex.model.ArticleModel;

/**
 * 举报须知
 */
public class ReportNoticeActivity extends BaseTitleActivity implements HttpReqCallBack {

	private WebView wv_report_notice;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.report_notice);
		setCustomTitle();
		initView();
	}

	private void initView() {
		wv_report_notice = (WebView) findViewById(R.id.wv_report_notice);
		img_back.setVisibility(View.VISIBLE);
		txt_tab_title.setText(R.string.report_notice);
		// The request goes out only after the web view is found, because onSuccess loads into it.
		reqReportNotice();
	}

	private void reqReportNotice() {
		ArticleModel model = new ArticleModel(this, "2");
		model.requestServerInfo(this);
	}

	/** 参数不合法 */
	@Override
	public void paramIllegal(String msg, BaseBean result) {
	}

	/** 失败回调 */
	@Override
	public void onFailure(int error, String msg, BaseBean result) {
	}

	/** 成功回调 */
	@Override
	public void onSuccess(BaseBean result) {
		if (result instanceof R_Article) {
			R_Article r_Article = (R_Article) result;
			// The sys_url from the server is loaded as given; nothing is stored, so the page is
			// fetched again each time this screen opens.
			wv_report_notice.loadUrl(r_Article.data.sys_url);
		}
	}
}
