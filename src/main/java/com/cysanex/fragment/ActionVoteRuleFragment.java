/*
 * Builds its view as a single WebView. The url field is shared state between loadUrl and
 * onCreateView. onDestroyView drops the view reference, so a later loadUrl call only records the
 * address.
 */
package com.cysanex.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.cysanex.base.BaseFragment;

/**
 * 投票活动规则页：用WebView显示活动的rule_url（奖品页同样显示prize_url）。
 * loadUrl可在onCreateView之前或之后调用，地址会先保存，视图创建后再加载。
 */
public class ActionVoteRuleFragment extends BaseFragment {
    private WebView wv_content;
    private String url;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        wv_content = new WebView(getActivity());
        // 页面内的链接在当前WebView中打开
        wv_content.setWebViewClient(new WebViewClient());
        // A URL set before the view existed is loaded here, and it loads again each time the view
        // is recreated.
        if (url != null) {
            wv_content.loadUrl(url);
        }
        return wv_content;
    }

    /**
     * 加载活动规则页面
     */
    public void loadUrl(String url) {
        this.url = url;
        if (wv_content != null && url != null) {
            wv_content.loadUrl(url);
        }
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        wv_content = null;
    }
}
