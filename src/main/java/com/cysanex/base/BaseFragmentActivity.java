/*
 * Base for fragment screens that gives each start and finish a slide animation, hides the window
 * title by default, and adds helpers for dialogs and centered toasts. onCreate requests the
 * no-title feature before calling super, because window features must be requested before content
 * is added. Subclasses that need a custom title pass a bundle with "is_title" set to false. Each
 * showDialog call replaces the myDialog field, and both buttons only dismiss it.
 */
package com.cysanex.base;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.view.Gravity;
import android.view.View;
import android.view.Window;

import com.cysanex.tangshanquan.R;
import com.cysanex.view.MyDialog;
import com.cysanex.view.ToastView;

public class BaseFragmentActivity extends FragmentActivity
{
	public MyDialog myDialog;
	
    @Override
	protected void onCreate(Bundle savedInstanceState)
	{
		// Hide the window title unless the bundle says "is_title" is false
		if(savedInstanceState == null)
		{
			requestWindowFeature(Window.FEATURE_NO_TITLE);
		}
		else
		{
			// The default of true means a bundle without the key still hides the title. The bundle
			// here can be one built by a title subclass rather than real saved state.
			boolean is_title = savedInstanceState.getBoolean("is_title", true);
			if(is_title)
			{
				requestWindowFeature(Window.FEATURE_NO_TITLE);
			}
		}
		super.onCreate(savedInstanceState);
	}

	@Override
	public void startActivity(Intent intent)
	{
		super.startActivity(intent);
		// Running this after super makes the push-right pair replace the default transition for
		// the screen just started.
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
		// finish uses the push-left pair, so leaving slides the opposite way to entering.
		overridePendingTransition(R.anim.push_left_in, R.anim.push_left_out);
	}

    public void showDialog(Context context, String msg, boolean negative_show, boolean positive_show)
	{
		myDialog = new MyDialog(context, msg, negative_show, positive_show);
		myDialog.show();
		// These listeners are set after show(), and they read the myDialog field when clicked
		// rather than a local copy.
		myDialog.positive.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				myDialog.dismiss();
			}
		});

		myDialog.negative.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				myDialog.dismiss();
			}
		});
	}

	public void showDialog(Context context, int resid, boolean negative_show, boolean positive_show)
	{
		myDialog = new MyDialog(context, resid, negative_show, positive_show);
		myDialog.show();
		myDialog.positive.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				myDialog.dismiss();
			}
		});
		
		myDialog.negative.setOnClickListener(new View.OnClickListener()
		{
			
			@Override
			public void onClick(View v)
			{
				myDialog.dismiss();				
			}
		});
	}

	public void showToast(Context context, String message)
	{
		// The toast is built on this activity and centered with no offset.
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
