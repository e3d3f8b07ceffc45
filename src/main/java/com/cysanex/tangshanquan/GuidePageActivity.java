/*
 * Shows a four-page swipeable introduction with a row of four dot indicators that follow the
 * selected page. Creating it writes the "frist_launch" config flag as false. A button on the last
 * page opens MainActivity and closes the guide. The Back key sends the whole task to the
 * background instead of closing the guide.
 */
package com.cysanex.tangshanquan;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;

import com.cysanex.adapter.GuidePageAdapter;
import com.cysanex.base.BaseActivity;
import com.cysanex.utils.ConstantTools;

import java.util.ArrayList;
import java.util.List;

public class GuidePageActivity extends BaseActivity implements
		View.OnClickListener, ViewPager.OnPageChangeListener {

	private ViewPager vp;
	private GuidePageAdapter vpAdapter;
	private List<View> views;

	private ImageView iv_dot1, iv_dot2, iv_dot3, iv_dot4;
	private Button btn_start_main;

	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.guidepage);
		initViews();
	}

	@SuppressLint("InflateParams") private void initViews() {
		// The flag is written before any page is viewed, so it is stored even if the user leaves
		// the guide without reaching the last page.
		ConstantTools.putAcaCheConfig(this,"frist_launch",false);
		iv_dot1 = (ImageView) findViewById(R.id.iv_dot1);
		iv_dot2 = (ImageView) findViewById(R.id.iv_dot2);
		iv_dot3 = (ImageView) findViewById(R.id.iv_dot3);
		iv_dot4 = (ImageView) findViewById(R.id.iv_dot4);

		// The first dot is set by hand because the pager does not report its starting page through
		// onPageSelected.
		iv_dot1.setImageResource(R.mipmap.dot_now);

		LayoutInflater inflater = LayoutInflater.from(this);
		views = new ArrayList<View>();
		views.add(inflater.inflate(R.layout.gp_vp1, null));
		views.add(inflater.inflate(R.layout.gp_vp2, null));
		views.add(inflater.inflate(R.layout.gp_vp3, null));
		views.add(inflater.inflate(R.layout.gp_vp4, null));
		
		// The button is looked up in the fourth inflated view, index 3. This means gp_vp4 must
		// contain btn_start_main, otherwise setOnClickListener below fails on null.
		btn_start_main = (Button) views.get(3).findViewById(R.id.btn_start_main);
		btn_start_main.setOnClickListener(this);

		vpAdapter = new GuidePageAdapter(views);
		vp = (ViewPager) findViewById(R.id.viewpager);
		vp.setAdapter(vpAdapter);
		vp.addOnPageChangeListener(this);
	}

	@Override
	public void onPageSelected(int position) {
		initDot(position);
	}

	@Override
	public void onPageScrollStateChanged(int state) {
	}

	@Override
	public void onPageScrolled(int position, float positionOffset,
			int positionOffsetPixels) {
	}

	private void loadToMain() {
		Intent intent = new Intent();
		intent.setClass(this, MainActivity.class);
		startActivity(intent);
		finish();
	}

	/**
	 * All four dots are reset first and then one is highlighted. For example, position 2 lights
	 * only iv_dot3, and a position outside 0 to 3 leaves every dot plain.
	 */
	private void initDot(int position) {
		iv_dot1.setImageResource(R.mipmap.dot);
		iv_dot2.setImageResource(R.mipmap.dot);
		iv_dot3.setImageResource(R.mipmap.dot);
		iv_dot4.setImageResource(R.mipmap.dot);

		switch (position) {
		case 0:
			iv_dot1.setImageResource(R.mipmap.dot_now);
			break;

		case 1:
			iv_dot2.setImageResource(R.mipmap.dot_now);
			break;
		case 2:
			iv_dot3.setImageResource(R.mipmap.dot_now);
			break;
		case 3:
			iv_dot4.setImageResource(R.mipmap.dot_now);
			break;
		}
	}

	/**
	 * Back is consumed by returning true, and moveTaskToBack hides the task without finishing this
	 * activity. Any other key goes to the default handling.
	 */
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		boolean returnVal = true;

		if (keyCode == KeyEvent.KEYCODE_BACK) {
			moveTaskToBack(true);
		} else {
			returnVal = super.onKeyDown(keyCode, event);
		}

		return returnVal;
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btn_start_main:
			loadToMain();
			break;
		}
	}

}
