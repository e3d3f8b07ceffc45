/*
 * Base for the app's activities: it decides before super.onCreate whether to drop the window
 * title, pairs every start with a slide-in animation and every finish with the reverse slide, and
 * offers helpers that show either a MyDialog whose buttons just dismiss it or a centered
 * ToastView.
 */
package com.cysanex.base;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.view.Window;

import com.cysanex.tangshanquan.R;
import com.cysanex.view.MyDialog;
import com.cysanex.view.ToastView;

/**
 * 基础Activity：默认隐藏标题栏，启动和关闭时带滑动动画，提供对话框和提示的公共方法。
 */
public class BaseActivity extends Activity
{
	public MyDialog myDialog;

	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		// 除非传入的bundle中"is_title"为false，否则隐藏窗口标题
		if(savedInstanceState == null)
		{
			// requestWindowFeature必须在super.onCreate和设置内容之前调用
			requestWindowFeature(Window.FEATURE_NO_TITLE);
		}
		else
		{
			// The flag is read from restored instance state, not intent extras, so a fresh launch
			// always hides the title.
			boolean is_title = savedInstanceState.getBoolean("is_title", true);
			if(is_title)
			{
				requestWindowFeature(Window.FEATURE_NO_TITLE);
			}
		}
		super.onCreate(savedInstanceState);
	}

	/**
	 * 设置自定义标题栏布局；在setContentView之前调用时不做任何事。
	 */
	public void setCustomTitle()
	{
		getWindow().setFeatureInt(Window.FEATURE_CUSTOM_TITLE, R.layout.title_bar);
	}

	@Override
	public void startActivity(Intent intent)
	{
		super.startActivity(intent);
		// overridePendingTransition has to follow the start call to apply to that transition.
		overridePendingTransition(R.anim.push_right_in, R.anim.push_right_out);
	}

	@Override
	public void startActivityForResult(Intent intent, int requestCode)
	{
		super.startActivityForResult(intent, requestCode);
		overridePendingTransition(R.anim.push_right_in, R.anim.push_right_out);
	}

	@Override
	public void finish()
	{
		super.finish();
		// 退出时使用与启动相反的动画
		overridePendingTransition(R.anim.push_left_in, R.anim.push_left_out);
	}

	/**
	 * Each call builds and shows a new dialog; negative_show and positive_show go straight to
	 * MyDialog.
	 */
	public void showDialog(Context context, String msg, boolean negative_show, boolean positive_show)
	{
		// myDialog保存最近一次的对话框，两个按钮默认只关闭对话框
		myDialog = new MyDialog(context, msg, negative_show, positive_show);
		bindDismiss();
	}

	public void showDialog(Context context, int resid, boolean negative_show, boolean positive_show)
	{
		myDialog = new MyDialog(context, resid, negative_show, positive_show);
		bindDismiss();
	}

	private void bindDismiss()
	{
		// Captured in a final local so each listener dismisses the dialog it was bound to, even
		// after a later call replaces myDialog.
		final MyDialog dialog = myDialog;
		dialog.show();
		View.OnClickListener dismiss = new View.OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				dialog.dismiss();
			}
		};
		dialog.positive.setOnClickListener(dismiss);
		dialog.negative.setOnClickListener(dismiss);
	}

	public void showToast(Context context, String message)
	{
		ToastView toast = new ToastView(this, message);
		toast.setGravity(Gravity.CENTER, 0, 0);
		toast.show();
	}

	public void showToast(Context context, int resid)
	{
		ToastView toast = new ToastView(this, resid);
		toast.setGravity(Gravity.CENTER, 0, 0);
		toast.show();
	}
}
