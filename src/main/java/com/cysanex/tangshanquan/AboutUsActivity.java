/*
 * Shows the "about us" page. It asks ArticleModel for the article with id "1", and when an
 * R_Article reply arrives it loads that article's sys_url into the no-scroll web view. Failure and
 * illegal-parameter replies are ignored, so the page then stays blank.
 */
package com.cysanex.tangshanquan;

import android.os.Bundle;
import android.view.View;

import com.cysanex.base.BaseTitleActivity;
import com.cysanex.bean.BaseBean;
import com.cysanex.bean.R_Article;
import com.cysanex.callback.HttpReqCallBack;
import com.cysanex.model.ArticleModel;
import com.cysanex.view.NoScrollWebView;

public class AboutUsActivity extends BaseTitleActivity implements HttpReqCallBack {

    private NoScrollWebView wv_about_us;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.about_us);
        setCustomTitle();
        // initView runs before initData, because initData starts the request whose reply writes
        // into wv_about_us.
        initView();
        initData();
    }

    private void initView() {
        wv_about_us = (NoScrollWebView) findViewById(R.id.wv_about_us);
    }

    private void initData() {
        img_back.setVisibility(View.VISIBLE);
        txt_tab_title.setText(R.string.about_we);
        reqAboutUs();
    }

    private void reqAboutUs() {
        // The article id is fixed here, so this screen only ever asks for the same one article.
        ArticleModel model = new ArticleModel(this, "1");
        model.requestServerInfo(this);
    }

    @Override
    public void paramIllegal(String msg, BaseBean result) {

    }

    @Override
    public void onFailure(int error, String msg, BaseBean result) {

    }

    @Override
    public void onSuccess(BaseBean result) {
        // Replies of any other type are skipped, so only an R_Article changes the page.
        if (result instanceof R_Article) {
            R_Article r_Article = (R_Article) result;
            wv_about_us.loadUrl(r_Article.data.sys_url);
        }
    }
}
