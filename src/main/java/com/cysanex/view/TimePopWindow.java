/*
 * Shows a popup at the bottom of the screen with a confirm button, a date picker and a 24-hour
 * time picker. Confirming writes the chosen moment as padded "yyyy-MM-dd HH:mm" text into an
 * EditText. The window is built on the first show call and reused after that, so the pickers keep
 * the last selection. The confirm and dismiss listeners are created in that first call and keep
 * the EditText and CheckBox passed then. The CheckBox is checked before each show, and each
 * dismissal unchecks it.
 */
package com.cysanex.view;

import android.app.Activity;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.widget.CheckBox;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.TimePicker;

import java.util.Locale;

/**
 * 底部弹出的日期时间选择框（DatePicker + TimePicker + 确定），
 * 确定后把“yyyy-MM-dd HH:mm”写入目标输入框。弹窗在第一次show时创建，之后复用。
 * CheckBox跟随弹窗打开/关闭状态。
 */
public class TimePopWindow {

	/**
	 * Null until the first show. The pickers are assigned in the same block, so getTime only runs
	 * once they exist.
	 */
	private PopupWindow timePopupWindow = null;
	private DatePicker datePicker;
	private TimePicker timePicker;

	public void show(Activity activity, final EditText view, final CheckBox checkBox) {
		if (timePopupWindow == null) {
			float density = activity.getResources().getDisplayMetrics().density;
			LinearLayout layout = new LinearLayout(activity);
			layout.setOrientation(LinearLayout.VERTICAL);
			layout.setBackgroundColor(Color.WHITE);

			TextView tv_confirm = new TextView(activity);
			tv_confirm.setText("确定");
			tv_confirm.setTextSize(16);
			tv_confirm.setTextColor(0xFF1E90FF);
			tv_confirm.setGravity(Gravity.CENTER);
			layout.addView(tv_confirm, new LinearLayout.LayoutParams(
					LinearLayout.LayoutParams.MATCH_PARENT, (int) (45 * density)));

			datePicker = new DatePicker(activity);
			layout.addView(datePicker, new LinearLayout.LayoutParams(
					LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT));
			timePicker = new TimePicker(activity);
			timePicker.setIs24HourView(true);
			layout.addView(timePicker, new LinearLayout.LayoutParams(
					LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT));

			// The pickers can be taller than the popup, so they sit in a ScrollView.
			ScrollView scrollView = new ScrollView(activity);
			scrollView.addView(layout);
			timePopupWindow = new PopupWindow(scrollView, LayoutParams.MATCH_PARENT,
					activity.getResources().getDisplayMetrics().heightPixels / 2);
			timePopupWindow.setBackgroundDrawable(new ColorDrawable(Color.WHITE));
			timePopupWindow.setOutsideTouchable(true);
			timePopupWindow.setTouchable(true);
			// A background drawable, outside-touchable and focusable together let a touch outside
			// the popup or the back key close it, which runs the dismiss listener.
			timePopupWindow.setFocusable(true);
			timePopupWindow.setOnDismissListener(new PopupWindow.OnDismissListener() {
				@Override
				public void onDismiss() {
					// This runs on every dismissal, whether from confirm or from outside, so the
					// CheckBox always mirrors whether the popup is open.
					checkBox.setChecked(false);
				}
			});
			tv_confirm.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// The text is written before dismiss, so the EditText is already filled when
					// the dismiss listener unchecks the box.
					view.setText(getTime());
					timePopupWindow.dismiss();
				}
			});
		}
		// Checked before showing. The dismiss listener is the only place that clears it again.
		checkBox.setChecked(true);
		// Anchors to the activity's content view with bottom gravity and no offset.
		timePopupWindow.showAtLocation((View) activity.getWindow().getDecorView()
				.findViewById(android.R.id.content), Gravity.BOTTOM, 0, 0);
	}

	/**
	 * 选中的时间，格式 yyyy-MM-dd HH:mm（补零，可按字符串比较先后）
	 */
	private String getTime() {
		// DatePicker months are zero-based, so 1 is added: month index 0 prints as 01. Zero
		// padding makes every result the same length. A fixed locale keeps the digits the same on
		// every device.
		return String.format(Locale.CHINA, "%04d-%02d-%02d %02d:%02d",
				datePicker.getYear(), datePicker.getMonth() + 1, datePicker.getDayOfMonth(),
				timePicker.getCurrentHour(), timePicker.getCurrentMinute());
	}
}
