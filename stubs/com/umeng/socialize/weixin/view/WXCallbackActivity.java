// 友盟社会化组件的替身（stand-in for Umeng social com.umeng.socialize.weixin.view.WXCallbackActivity），不是真正的 SDK。
// 真实的它接收微信客户端的回调；这里没有微信客户端，打开后直接关闭。
package com.umeng.socialize.weixin.view;

import android.app.Activity;
import android.os.Bundle;

public class WXCallbackActivity extends Activity {
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		finish();
	}
}
