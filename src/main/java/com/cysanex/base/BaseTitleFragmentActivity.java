/*
 * Fragment-activity version of the custom title base. Its onCreate applies the CustomTitle theme,
 * requests FEATURE_CUSTOM_TITLE and passes a bundle with is_title set to false, so
 * BaseFragmentActivity does not request the no-title feature. Unlike the plain activity version,
 * onCreate does not install the title bar. A subclass must call setCustomTitle, and after that the
 * back image finishes the screen.
 */
package com.cysanex.base;

import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.ImageView;
import android.widget.TextView;

import com.cysanex.tangshanquan.R;

public class BaseTitleFragmentActivity extends BaseFragmentActivity
{
	public ImageView img_back;
	public TextView txt_tab_title;
	public TextView txt_operate;
	public ImageView img_operate;

	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		// "is_title" false keeps the base class from hiding the custom title
		Bundle titleBundle = new Bundle();
		setTheme(R.style.CustomTitle);
		requestWindowFeature(Window.FEATURE_CUSTOM_TITLE);
		titleBundle.putBoolean("is_title", false);
		super.onCreate(titleBundle);
	}

	public void setCustomTitle()
	{
		// initView can only find the title views after this layout is installed, so the two steps
		// must stay in this order.
		getWindow().setFeatureInt(Window.FEATURE_CUSTOM_TITLE, R.layout.title_bar);
		initView();
	}

	private void initView()
	{
		img_back = (ImageView) findViewById(R.id.img_back);
		txt_tab_title = (TextView) findViewById(R.id.txt_tab_title);
		txt_operate = (TextView) findViewById(R.id.txt_operate);
		img_operate = (ImageView) findViewById(R.id.img_operate);

		img_back.setOnClickListener(listener);
		txt_tab_title.setOnClickListener(listener);
		txt_operate.setOnClickListener(listener);
	}

	private View.OnClickListener listener = new View.OnClickListener()
	{
		@Override
		public void onClick(View v)
		{
			// Only img_back has a case, so clicks on the title text and the operate text reach
			// this listener and do nothing.
			switch (v.getId())
			{
				case R.id.img_back:
					finish();
					break;
			}
		}
	};

}
