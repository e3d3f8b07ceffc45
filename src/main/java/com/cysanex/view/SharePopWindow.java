/*
 * Shows a bottom sheet of share targets for an Activity. show dims the window to half alpha,
 * builds the popup on the first call only, and pins it to the bottom of the content view. Its
 * dismiss listener comes from ScreenUtils. ShareAdpater draws one grid cell for each label in
 * shareName, with the icon at the same index of shareImg. A cell click either passes the current
 * share to ShareUtil.shareCustom with the SHARE_MEDIA target for that position, or copies the
 * share's url to the clipboard, and then closes the sheet. The two arrays are matched by index, so
 * their order must stay aligned.
 */
package com.cysanex.view;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.ClipboardManager;
import android.content.Context;
import android.graphics.drawable.BitmapDrawable;
import android.os.Build;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.cysanex.tangshanquan.R;
import com.cysanex.utils.ScreenUtils;
import com.cysanex.utils.ShareUtil;
import com.umeng.socialize.bean.SHARE_MEDIA;

public class SharePopWindow {
	private PopupWindow headPopupWindow = null;
	private View showPupView = null;
	private Activity activity = null;

	private GridView gv_share = null;
	private TextView tv_cancel = null;

	/**
	 * Looked up by grid position in parallel with shareName; since getCount uses shareName's
	 * length, this array must be at least as long.
	 */
	private int[] shareImg = new int[] { R.mipmap.weixin_zone, R.mipmap.weixin_btn, R.mipmap.sina,
			R.mipmap.qq, R.mipmap.share_qzone, R.mipmap.copy_url };
	private String[] shareName = new String[] { "微信朋友圈", "微信好友", "新浪微博", "QQ好友", "QQ空间", "复制链接" };

	/**
	 * Replaced on every show; the click handlers read this field at click time, so they always act
	 * on the share from the most recent show.
	 */
	private ShareUtil.Share share = new ShareUtil.Share();
	
	private ShareAdpater shareAdpater;
	
	public SharePopWindow(Activity activity) {
		this.activity = activity;
		this.shareAdpater = new ShareAdpater();
	}

	public void show(final ShareUtil.Share share) {
		this.share = share;
		// Runs before the null check, so the dimming applies on every show and not just the first.
		ScreenUtils.backgroundAlpha(0.5f, activity);
		if (headPopupWindow == null) {
			showPupView = LayoutInflater.from(activity).inflate(R.layout.share, null);
			headPopupWindow = new PopupWindow(showPupView, ViewGroup.LayoutParams.MATCH_PARENT,
					ViewGroup.LayoutParams.WRAP_CONTENT);
			headPopupWindow.setBackgroundDrawable(new BitmapDrawable());
			headPopupWindow.setOutsideTouchable(true);
			headPopupWindow.setTouchable(true);
			headPopupWindow.setFocusable(true);
			headPopupWindow.update();
			showPupView.setFocusableInTouchMode(true);
			headPopupWindow.setOnDismissListener(new ScreenUtils.PoponDismissListener(activity));
			gv_share = (GridView) showPupView.findViewById(R.id.gv_share);
			gv_share.setAdapter(shareAdpater);
			tv_cancel = (TextView) showPupView.findViewById(R.id.tv_cancel);
			tv_cancel.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					headPopupWindow.dismiss();
				}
			});
		}
		// Anchoring to android.R.id.content at Gravity.BOTTOM places the full-width sheet at the
		// bottom edge of the activity's content area.
		headPopupWindow.showAtLocation((View) activity.getWindow().getDecorView().findViewById(android.R.id.content),
				Gravity.BOTTOM, 0, 0);
	}

	/**
	 * Serves the fixed list of labels: each item is the label string and each id is its position.
	 */
	private class ShareAdpater extends BaseAdapter {
		@Override
		public int getCount() {
			return shareName.length;
		}

		@Override
		public Object getItem(int position) {
			return shareName[position];
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(final int position, View convertView, ViewGroup parent) {
			TextView tv_share = null;
			// The inflated cell's tag holds its TextView, so recycled cells skip findViewById.
			if (convertView == null) {
				convertView = LayoutInflater.from(activity).inflate(R.layout.share_item, null);
				tv_share = (TextView) convertView.findViewById(R.id.tv_share);
				convertView.setTag(tv_share);
			} else {
				tv_share = (TextView) convertView.getTag();
			}
			tv_share.setText(shareName[position]);
			// The icon is set as the top compound drawable, which puts it above the label.
			tv_share.setCompoundDrawablesWithIntrinsicBounds(null,
					activity.getResources().getDrawable(shareImg[position]), null, null);
			// Set again on every bind because a recycled cell may now show another position; the
			// captured final position selects the action.
			convertView.setOnClickListener(new View.OnClickListener() {
				@SuppressLint("NewApi")
				@Override
				public void onClick(View v) {
					// Positions 0 to 4 map to SHARE_MEDIA targets in the same order as the labels
					// and icons.
					if (position == 0) {
						ShareUtil.shareCustom(share, activity, SHARE_MEDIA.WEIXIN_CIRCLE);
					} else if (position == 1) {
						ShareUtil.shareCustom(share, activity, SHARE_MEDIA.WEIXIN);
					} else if (position == 2) {
						ShareUtil.shareCustom(share, activity, SHARE_MEDIA.SINA);
					} else if (position == 3) {
						ShareUtil.shareCustom(share, activity, SHARE_MEDIA.QQ);
					} else if (position == 4) {
						ShareUtil.shareCustom(share, activity, SHARE_MEDIA.QZONE);
					} else if (position == 5) {
						// Above Honeycomb the android.content clipboard is used, and older levels
						// use the android.text one; both copy share.url as plain text.
						if (Build.VERSION.SDK_INT > Build.VERSION_CODES.HONEYCOMB) {
							ClipboardManager c = (ClipboardManager) activity
									.getSystemService(Context.CLIPBOARD_SERVICE);
							c.setText(share.url);
						} else {
							android.text.ClipboardManager c = (android.text.ClipboardManager) activity
									.getSystemService(Context.CLIPBOARD_SERVICE);
							c.setText(share.url);
						}
						// Only the copy action shows a confirmation, because it leaves the app's
						// screen unchanged.
						final ToastView toastView = new ToastView(activity, "分享链接已经复制到粘贴板！");
						toastView.show();
					}
					// Reached for every position, so each tap closes the sheet whatever the action
					// did.
					headPopupWindow.dismiss();
				}
			});
			return convertView;
		}
	}
}
