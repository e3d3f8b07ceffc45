/*
 * Shows a full-screen, swipeable set of images from the intent, with a position label. initData
 * reads the url list and the start index, installs ImagePagerAdapter, moves to the start page and
 * sets the label. After that, onPageSelected keeps the label in step with swipes. Each page is a
 * new ImageView loaded through BitmapUtil.display, and tapping any page closes the activity.
 */
package com.cysanex.tangshanquan;

import android.os.Bundle;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.TextView;

import com.cysanex.base.BaseActivity;
import com.cysanex.utils.BitmapUtil;

import java.util.ArrayList;

/**
 * 全屏浏览图片：extra "image_urls"为图片地址列表，"image_index"为起始位置，底部显示"当前/总数"。
 */
public class ImagePagerActivity extends BaseActivity implements ViewPager.OnPageChangeListener {

	private ViewPager vp_image;
	private TextView tv_indicator;
	private ArrayList<String> urls;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
				WindowManager.LayoutParams.FLAG_FULLSCREEN);
		setContentView(R.layout.activity_image_pager);
		initView();
		initData();
	}

	private void initView() {
		vp_image = (ViewPager) findViewById(R.id.vp_image);
		tv_indicator = (TextView) findViewById(R.id.tv_indicator);
	}

	private void initData() {
		// A missing extra becomes an empty list, so later size and get calls do not see null.
		urls = getIntent().getStringArrayListExtra("image_urls");
		if (urls == null) {
			urls = new ArrayList<String>();
		}
		// 调用方用indexOf取位置，找不到时为-1，此时从第一张开始
		int index = getIntent().getIntExtra("image_index", 0);
		// An index past the end is also reset to 0; with an empty list every index ends up as 0.
		if (index < 0 || index >= urls.size()) {
			index = 0;
		}
		vp_image.setAdapter(new ImagePagerAdapter());
		vp_image.addOnPageChangeListener(this);
		vp_image.setCurrentItem(index);
		// Set directly because setCurrentItem reports no page change when the index is already
		// current, as with 0.
		setIndicator(index);
	}

	private void setIndicator(int position) {
		if (urls.isEmpty()) {
			tv_indicator.setText("");
		} else {
			// Positions are zero-based, so position 2 of 5 images shows 3/5.
			tv_indicator.setText((position + 1) + "/" + urls.size());
		}
	}

	@Override
	public void onPageSelected(int position) {
		setIndicator(position);
	}

	@Override
	public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
	}

	@Override
	public void onPageScrollStateChanged(int state) {
	}

	private class ImagePagerAdapter extends PagerAdapter {

		@Override
		public int getCount() {
			return urls.size();
		}

		@Override
		public boolean isViewFromObject(View view, Object object) {
			// instantiateItem returns the ImageView itself, so the page key and its view are the
			// same object.
			return view == object;
		}

		@Override
		public Object instantiateItem(ViewGroup container, int position) {
			ImageView imageView = new ImageView(ImagePagerActivity.this);
			imageView.setScaleType(ImageView.ScaleType.FIT_CENTER);
			// 点击图片关闭浏览
			imageView.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					finish();
				}
			});
			container.addView(imageView, ViewGroup.LayoutParams.MATCH_PARENT,
					ViewGroup.LayoutParams.MATCH_PARENT);
			BitmapUtil.display(imageView, urls.get(position), ImagePagerActivity.this);
			return imageView;
		}

		@Override
		public void destroyItem(ViewGroup container, int position, Object object) {
			// The key is the view added in instantiateItem, so removing it undoes that add.
			container.removeView((View) object);
		}
	}
}
