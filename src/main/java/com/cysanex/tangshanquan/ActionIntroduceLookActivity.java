/*
 * Shows an activity's introduction read-only. The activity id from the intent's "id" extra is sent
 * to the server through ActionIntroduceModel. The reply arrives in onSuccess, which loads it into
 * a WebView with JavaScript enabled and zoom turned off.
 */
package com.cysanex.tangshanquan;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.webkit.WebSettings;
import android.webkit.WebView;

import com.cysanex.base.BaseTitleActivity;
import com.cysanex.bean.BaseBean;
import com.cysanex.bean.R_ActionIntroduce;
import com.cysanex.bean.S_ActionIntroduce;
import com.cysanex.callback.HttpReqCallBack;
import com.cysanex.model.ActionIntroduceModel;
import com.cysanex.utils.Base64Utils;

public class ActionIntroduceLookActivity extends BaseTitleActivity  implements HttpReqCallBack{
	private WebView wv_look;
	private String aid;
	private S_ActionIntroduce s_ActionIntroduce=new S_ActionIntroduce();
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.action_introduce_look);
		setCustomTitle();
		initView();
		initData();
	}

	private void initView() {
		wv_look=(WebView)findViewById(R.id.wv_look);
		WebSettings webSettings = wv_look.getSettings();
		webSettings.setJavaScriptCanOpenWindowsAutomatically(true);
		// Wide viewport together with overview mode lays the page out at its own width and then
		// fits it to the screen.
		webSettings.setUseWideViewPort(true);
        /** 设置布局方式*/
		webSettings.setLayoutAlgorithm(WebSettings.LayoutAlgorithm.SINGLE_COLUMN);
        /** 设置允许访问文件数据*/
		webSettings.setAllowFileAccess(true);
		/** 关闭缩放*/
		webSettings.setBuiltInZoomControls(false);
		webSettings.setSupportZoom(false);
		// 适配屏幕
		webSettings.setLoadWithOverviewMode(true);
        /** Tell the WebView to enable JavaScript execution.*/
		webSettings.setJavaScriptEnabled(true);
	}
	
	private void initData() {
		img_back.setVisibility(View.VISIBLE);
		txt_tab_title.setText(R.string.action_introduce);
		Intent intent=getIntent();
		aid=intent.getStringExtra("id");
		reqActiontroduce();
	}

	private void reqActiontroduce() {
		// The request object is a field, so its aid is set just before each request is built.
		s_ActionIntroduce.aid=aid;
		ActionIntroduceModel actionIntroduce=new ActionIntroduceModel(this,s_ActionIntroduce);
		actionIntroduce.requestServerInfo(this);
	}

	@Override
	public void paramIllegal(String param, BaseBean result) {

	}

	@Override
	public void onFailure(int code, String errInfo, BaseBean result) {

	}

	@Override
	public void onSuccess(BaseBean result) {
		if(result instanceof R_ActionIntroduce){
			R_ActionIntroduce r_ActionIntroduce=(R_ActionIntroduce)result;
			// Data that contains "html" is taken as markup, and anything else is treated as Base64
			// and decoded first. With a null base URL, relative links in the page have no host to
			// resolve against.
			if(r_ActionIntroduce.data.contains("html")){
				wv_look.loadDataWithBaseURL(null, r_ActionIntroduce.data, "text/html", "UTF-8", null);
			}else{
				// The decoded bytes become a String in the platform's default charset before being
				// loaded as UTF-8 HTML.
				String content=new String(Base64Utils.decode(r_ActionIntroduce.data));
				wv_look.loadDataWithBaseURL(null, content, "text/html", "UTF-8", null);
			}
		}
	}
}
