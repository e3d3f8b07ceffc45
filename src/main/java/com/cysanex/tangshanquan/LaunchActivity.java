/*
 * Decides where the app goes at startup. A link opened into the app carries Base64-encoded push
 * details in its last path segment; if they parse, control passes to JPushReceiver.loadToDetails
 * and no ad is requested. Otherwise the ad request's callbacks choose the route. A current ad with
 * a cached or freshly downloaded image opens AdverActivity; other outcomes go through
 * checkAndLoad, which waits three seconds and opens the guide page or MainActivity by the stored
 * first-launch flag. The adver field is shared between onSuccess and the download callback.
 */
package com.cysanex.tangshanquan;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;

import cn.jpush.android.api.JPushInterface;

import com.alibaba.fastjson.JSONObject;
import com.cysanex.base.BaseActivity;
import com.cysanex.bean.Adver;
import com.cysanex.bean.BaseBean;
import com.cysanex.bean.JPush;
import com.cysanex.bean.R_Adver;
import com.cysanex.callback.HttpReqCallBack;
import com.cysanex.download.DownloadManager;
import com.cysanex.download.DownloadService;
import com.cysanex.model.AdverModel;
import com.cysanex.service.JPushReceiver;
import com.cysanex.utils.Base64Utils;
import com.cysanex.utils.ConstantTools;
import com.cysanex.utils.FileUtil;
import com.cysanex.utils.MD5Utils;
import com.lidroid.xutils.exception.DbException;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;

import java.io.File;

/**
 * 
 * app启动界面<br/>
 * <p>
 * 1 , 启动页面 <br/>
 * 2 , 跳转分享详情
 * 3 , 跳转广告页面
 * 4 , 跳转引导页面
 * 5 , 跳转首页
 * 
 */
public class LaunchActivity extends BaseActivity implements HttpReqCallBack {
	/**
	 * Created in initView, which must run before reqAdver because onSuccess uses it to fetch the
	 * ad image.
	 */
	private DownloadManager downloadManager;
	/**
	 * Set in onSuccess and read later by the download callback and loadToAdver; its times are in
	 * milliseconds once stored.
	 */
	private Adver adver;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.launch);
		if(!isJumpFromShare()){
			initView();
			reqAdver();
		}
	}

	/**
	 * 从分享页面跳转
	 */
	private boolean isJumpFromShare() {
		boolean falg = false;
		try{
			Intent intent=getIntent();
			String data=intent.getDataString();
			if(data!=null){
				// Keeps only the text after the last slash, e.g. a link ending in "/abc" yields
				// "abc", which is then Base64-decoded and parsed as JSON.
				data=data.substring(data.lastIndexOf("/")+1);
				String json=new String(Base64Utils.decode(data));
				JPush.PushDetails details=JSONObject.parseObject(json, JPush.PushDetails.class);
				if(details!=null){
					falg=true;
					JPushReceiver.loadToDetails(getApplicationContext(), details);
				}
			}
		}catch(Exception e){
			// Any decode or parse failure returns false, so the normal ad flow runs instead.
			System.out.println("err");
		}
		return falg;
	}
	
	@Override
	protected void onResume() {
		JPushInterface.onResume(LaunchActivity.this);
		super.onResume();
	}
	@Override
	protected void onPause() {
		JPushInterface.onPause(LaunchActivity.this);
		super.onPause();
	}
	
	private void initView(){
		downloadManager = DownloadService.getDownloadManager(this);
	}
	private void loadToAdver(){
		Intent intent=new Intent();
		intent.putExtra("adver", adver);
		intent.setClass(this, AdverActivity.class);
		startActivity(intent);
		// Each route finishes this screen so Back does not return to it.
		finish();
	}
	private void loadToMain(){
		Intent intent=new Intent();
		intent.putExtra("currentItem", 2);
		intent.setClass(this, MainActivity.class);
		startActivity(intent);
		finish();
	}
	private void loadToGuidePage(){
		Intent intent=new Intent();
		intent.setClass(this, GuidePageActivity.class);
		startActivity(intent);
		finish();
	}
	private void reqAdver(){
		AdverModel model=new AdverModel(this);
		model.requestServerInfo(this);
	}
	private void checkAndLoad() {
		// 延迟加载
		new Handler().postDelayed(new Runnable() {
			@Override
			public void run() {
				// With no stored value the flag defaults to true, so the guide page is shown.
				boolean frist_launch =ConstantTools.getAcaCheConfig(LaunchActivity.this, "frist_launch", true);
				if(frist_launch){
					loadToGuidePage();
				}else{
					loadToMain();
				}
			}
		}, 3000);
	}
	@Override
	public void paramIllegal(String msg, BaseBean result) {
		checkAndLoad();
	}
	@Override
	public void onFailure(int error, String msg, BaseBean result) {
		checkAndLoad();
	}
	@Override
	public void onSuccess(BaseBean result) {
		if(result instanceof R_Adver){
			R_Adver r_Adver=(R_Adver) result;
			if(r_Adver.data!=null && r_Adver.data.ad_img != null){
				adver=r_Adver.data;
				// The server's start and end times are multiplied by 1000 so they compare with
				// System.currentTimeMillis; e.g. a start of 1,000,000 becomes 1,000,000,000.
				adver.start_time=adver.start_time*1000;
				adver.end_time=adver.end_time*1000;
				Long   current_time=System.currentTimeMillis();
				if(adver.start_time<=current_time &&  current_time<=adver.end_time){
					// The cache name is the MD5 of the image URL plus ".jpg", so the same URL maps
					// to the same file on later launches and a hit skips the download.
					String fileName=MD5Utils.encode(r_Adver.data.ad_img)+".jpg";
					String savePath=FileUtil.getImageAcachePath(this,fileName);
					File file = new File(savePath);
					if(file.exists()){
						adver.ad_img=savePath;
						loadToAdver();
					}else{
						try {
							downloadManager.addNewDownload(r_Adver.data.ad_img,fileName, savePath, true, true,new DownloadRequestCallBack());
						} catch (DbException e) {
							e.printStackTrace();
						}
					}
				}else{
					checkAndLoad();
				}
			}else{
				checkAndLoad();
			}
		}
	}
	
	/**
	 * Receives the ad image download; only success and failure lead anywhere, the progress hooks
	 * do nothing.
	 */
	public class DownloadRequestCallBack extends RequestCallBack<File> {
		@Override
		public void onStart() {
		}
		@Override
		public void onCancelled() {
		}
		@Override
		public void onLoading(long total, long current, boolean isUploading) {
		}
		@Override
		public void onSuccess(ResponseInfo<File> responseInfo) {
			File file = responseInfo.result;
			Long   current_time=System.currentTimeMillis();
			// The window is checked again because time passes during the download; an ad that
			// expired meanwhile falls back to checkAndLoad.
			if(adver.start_time<=current_time &&  current_time<=adver.end_time){
				adver.ad_img=file.getAbsolutePath();
				loadToAdver();
			}else{
				checkAndLoad();
			}
		}
		
		@Override
		public void onFailure(HttpException error, String msg) {
			checkAndLoad();
		}
	}
	
}
