/*
 * Shows a bottom popup with two payment rows and a cancel button over the given Activity, and dims
 * that Activity's window to half alpha each time it opens. The popup and its listeners are built
 * on the first show and reused afterwards. A tap on either payment row reports the matching
 * GlobalTools.PayType to the registered listener. Every tap, cancel included, then dismisses the
 * popup.
 */
package com.cysanex.view;

import android.app.Activity;
import android.graphics.drawable.BitmapDrawable;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.cysanex.tangshanquan.R;
import com.cysanex.utils.GlobalTools;
import com.cysanex.utils.ScreenUtils;

public class PayPopWindow {

	public interface OnPayItemClickListener{
		public void onPayItemClick (GlobalTools.PayType payType);
	} 
	
	public static int requestCode = 9999;
	private PopupWindow headPopupWindow = null;
	private View showPupView = null;

	private Activity activity = null;
	
	private LinearLayout ll_weixin_pay;
	private LinearLayout ll_zfb_pay;
	private TextView tv_cancel;
	private OnPayItemClickListener listener;

    /**
     * Can be set before or after show, because it is read at click time. If it is null, taps only
     * dismiss.
     */
    public void setOnPayItemClickListener(OnPayItemClickListener listener){
        this.listener = listener;
    }

	public PayPopWindow(Activity activity) {
		this.activity = activity;
	}

	
	public void show(){
		// Runs on every show, not only the first, because the window is reused.
		ScreenUtils.backgroundAlpha(0.5f , activity);
		if (headPopupWindow == null) { 
			showPupView = LayoutInflater.from(activity).inflate(
					R.layout.pay_select_pop, null);

			headPopupWindow = new PopupWindow(showPupView,
					LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
			// A non-null background lets setOutsideTouchable dismiss the popup on taps outside it.
			headPopupWindow.setBackgroundDrawable(new BitmapDrawable());
			headPopupWindow.setOutsideTouchable(true);
			headPopupWindow.setTouchable(true);
			headPopupWindow.setFocusable(true);
			headPopupWindow.update();
			showPupView.setFocusableInTouchMode(true);
			// Every dismissal, by tap or by outside touch, goes through
			// ScreenUtils.PoponDismissListener, which is given the same activity that was dimmed.
			headPopupWindow.setOnDismissListener(new ScreenUtils.PoponDismissListener(
					activity));
			

			ll_weixin_pay = (LinearLayout) showPupView
					.findViewById(R.id.ll_weixin_pay);
			ll_zfb_pay = (LinearLayout) showPupView
					.findViewById(R.id.ll_zfb_pay);
			tv_cancel = (TextView) showPupView.findViewById(R.id.tv_cancel);

			ll_weixin_pay.setOnClickListener(new PayPopOnClickListener());
			ll_zfb_pay.setOnClickListener(new PayPopOnClickListener());
			tv_cancel.setOnClickListener(new PayPopOnClickListener());
		}
		
		// Anchored to the activity's content view at the bottom edge.
		headPopupWindow.showAtLocation((View) activity.getWindow().getDecorView()
				.findViewById(android.R.id.content), Gravity.BOTTOM, 0, 0);
		
	}

	private class PayPopOnClickListener implements View.OnClickListener {

		public void onClick(View v) {
			// ll_weixin_pay maps to PayType.WX and ll_zfb_pay maps to PayType.ALI.
			switch (v.getId()) {
			case R.id.ll_weixin_pay:
				if(listener!=null){
					listener.onPayItemClick(GlobalTools.PayType.WX);
				}
				break;
			case R.id.ll_zfb_pay:
				if(listener!=null){
					listener.onPayItemClick(GlobalTools.PayType.ALI);
				}
				break;
			case R.id.tv_cancel:

				break;

			default:
				break;
			}

			// Reached for every id, so the listener runs before the popup closes.
			headPopupWindow.dismiss();
		}
		
	}
}
