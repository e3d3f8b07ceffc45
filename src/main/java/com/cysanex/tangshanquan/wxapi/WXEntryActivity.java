/*
 * Empty activity subclass; all of its behaviour comes from WXCallbackActivity.
 */
package com.cysanex.tangshanquan.wxapi;

import com.umeng.socialize.weixin.view.WXCallbackActivity;

public class WXEntryActivity extends  WXCallbackActivity {

}
