/*
 * Splash-ad screen that shows an ad image from a local file and then moves on exactly once. Three
 * triggers compete for that move: a 3-second timer, the skip button and a tap on the ad. has_jump
 * lets only the first one act. The timer and skip lead to the guide page on first launch and to
 * MainActivity after that. A tap opens the target for the ad's type, usually as a two-screen back
 * stack with MainActivity under the detail page.
 */
package com.cysanex.tangshanquan;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.cysanex.base.BaseActivity;
import com.cysanex.bean.Adver;
import com.cysanex.utils.ConstantTools;

import java.io.File;

public class AdverActivity extends BaseActivity implements View.OnClickListener{

	private ImageView iv_adver;
	private TextView tv_skip;
	
	
	/**
	 * Arrives as a Serializable intent extra; ad_img is read as a local file path through
	 * Uri.fromFile.
	 */
	Adver adver;
	
	//是否已经跳转过,其中一个动作只能跳传一次
	private boolean has_jump = false;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.adver);
		initView();
		initData();
	}

	private void initView() {
		iv_adver = (ImageView) findViewById(R.id.iv_adver);
		tv_skip = (TextView) findViewById(R.id.tv_skip);
	}

	private void initData() {
		adver = (Adver) getIntent().getSerializableExtra("adver");
		iv_adver.setImageURI(Uri.fromFile(new File(adver.ad_img)));
		tv_skip.setOnClickListener(this);
		iv_adver.setOnClickListener(this);
		// The runnable still fires after 3000 ms if another path has already navigated; has_jump
		// turns it into a no-op then.
		new Handler().postDelayed(new Runnable() {
			
			@Override
			public void run() {
				skipToNextPage();
			}
		}, 3000);
	}

	private void skipToNextPage(){
		if (!has_jump) {
			has_jump = true;
			// The flag defaults to true when never stored and is cleared on that first pass, so
			// later launches go straight to MainActivity.
			boolean frist_launch = ConstantTools.getAcaCheConfig(AdverActivity.this, "frist_launch", true);
			Intent intent = new Intent();
			if (frist_launch) {
				intent.setClass(AdverActivity.this, GuidePageActivity.class);
				ConstantTools.putAcaCheConfig(AdverActivity.this, "frist_launch", false);
			} else {
				intent.setClass(AdverActivity.this, MainActivity.class);
			}
			startActivity(intent);
			AdverActivity.this.finish();
		}
		
	}
	
	@Override
	public void onClick(View v) {
		switch(v.getId()){
		case R.id.iv_adver:
			loadToAdver(adver);
			break;
		case R.id.tv_skip:
			skipToNextPage();
			break;
		}
		
	}
	
	private void loadToAdver(Adver adver){
		if (adver != null) {
			// An ad_type outside 1 to 5 does nothing and leaves has_jump false, so the timer still
			// moves on.
			switch(adver.ad_type){
			case 1:
				has_jump = true;
				loadToHotPointDetails(adver);
				break;
			case 2:
				has_jump = true;
				loadToDynamicDetails(adver);
				break;
			case 3:
				loadToVoteActionDetails(adver);
				break;
			case 4:
				loadToNormalActionDetails(adver);
				break;
			case 5:
				loadToBrowser(adver);
				break;
			}
		}
	}
	
	//广告类型 1 爆料详情  2 动态详情  3 投票活动 4普通活动 5外部连接
	@SuppressLint("NewApi") 
	private void loadToHotPointDetails(Adver adver) {
		// Both intents start as one stack: MainActivity with currentItem 0 underneath and the
		// detail page on top, so Back from the detail lands in MainActivity.
		Intent[] intents = new Intent[2];
		Intent intent = new Intent();
		intent.putExtra("currentItem", 0);
		intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK);
		intent.setClass(AdverActivity.this, MainActivity.class);
		
		Intent detailIntent = new Intent();
		detailIntent.putExtra("point_id", adver.detail_id);
		detailIntent.setClass(AdverActivity.this, HotPointDetailsActivity.class);
		
		intents[0] = intent;
		intents[1] = detailIntent;
		
		startActivities(intents);
		
		this.finish();
	}
	
	@SuppressLint("NewApi") 
	private void loadToDynamicDetails(Adver adver) {
		// Same two-screen stack as type 1, but with currentItem 2 and the target id under "id".
		Intent[] intents = new Intent[2];
		Intent intent = new Intent();
		intent.putExtra("currentItem", 2);
		intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK);
		intent.setClass(AdverActivity.this, MainActivity.class);
		
		Intent detailIntent = new Intent();
		detailIntent.putExtra("id", adver.detail_id);
		detailIntent.setClass(AdverActivity.this, DynamicDetailsActivity.class);
		
		intents[0] = intent;
		intents[1] = detailIntent;
		
		startActivities(intents);
		
		this.finish();
	}
	
	@SuppressLint("NewApi") 
	private void loadToVoteActionDetails(Adver adver) {
		has_jump = true;
		Intent[] intents = new Intent[2];
		Intent intent = new Intent();
		intent.putExtra("currentItem", 2);
		intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK);
		intent.setClass(AdverActivity.this, MainActivity.class);
		
		Intent detailIntent = new Intent();
		detailIntent.putExtra("id", adver.detail_id);
		// The vote details page receives an empty title.
		detailIntent.putExtra("title", "");
		detailIntent.setClass(AdverActivity.this, ActionVoteDetailsActivity.class);
		
		intents[0] = intent;
		intents[1] = detailIntent;
		
		startActivities(intents);
		
		this.finish();
	}
	@SuppressLint("NewApi") 
	private void loadToNormalActionDetails(Adver adver) {
		has_jump = true;
		Intent[] intents = new Intent[2];
		Intent intent = new Intent();
		intent.putExtra("currentItem", 2);
		intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK);
		intent.setClass(AdverActivity.this, MainActivity.class);
		
		Intent detailIntent = new Intent();
		detailIntent.putExtra("id", adver.detail_id);
		detailIntent.setClass(AdverActivity.this, ActionDetailsActivity.class);
		
		intents[0] = intent;
		intents[1] = detailIntent;
		
		startActivities(intents);
		
		this.finish();
	}
	
	@SuppressLint("NewApi") 
	private void loadToBrowser(Adver adver) {
		// Main is started before the browser. CLEAR_TASK without NEW_TASK clears nothing, so this
		// activity finishes itself like the other ad types.
		loadToMain();
		// out_url opens in whichever app handles ACTION_VIEW for that Uri, on top of the
		// MainActivity started just before.
		Uri uri = Uri.parse(adver.out_url);
		Intent intent = new Intent(Intent.ACTION_VIEW,uri);
		startActivity(intent);
		this.finish();
	}
	
	
	private void loadToMain() {
		// Setting has_jump here stops the pending timer from starting another screen.
		has_jump = true;
		Intent intent = new Intent();
		intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK);
		intent.setClass(AdverActivity.this, MainActivity.class);
		intent.putExtra("currentItem", 2);
		startActivity(intent);
	}
	
	
	
}
