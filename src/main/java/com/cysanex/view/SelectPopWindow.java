/*
 * Shows a drop-down list of Area items beneath an EditText and writes the chosen item's name and
 * id into that field. The popup, the adapter and both handlers are built on the first show and
 * reused afterwards. So later calls ignore their areas, and the item-click and dismiss handlers
 * keep the EditText and CheckBox from the first call. The passed CheckBox is checked while the
 * popup is open and unchecked when it closes.
 */
package com.cysanex.view;

import android.app.Activity;
import android.graphics.drawable.BitmapDrawable;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.PopupWindow;

import com.cysanex.adapter.SelectAdapter;
import com.cysanex.bean.Area;
import com.cysanex.tangshanquan.R;
import com.cysanex.utils.ViewUtil;

import java.util.List;

public class SelectPopWindow<T extends Area> {
	private PopupWindow headPopupWindow = null;
	private SelectAdapter<T> adapter;
	private View showPupView = null;

	public void show(Activity context, List<T> areas,
			final EditText view, final CheckBox checkBox) {
		if (headPopupWindow == null) {
			showPupView = LayoutInflater.from(context).inflate(
					R.layout.select_list, null);
			ListView lv_data = (ListView) showPupView.findViewById(R.id.lv_data);
			adapter = new SelectAdapter<>(context, areas);
			lv_data.setAdapter(adapter);
			int height = ViewUtil.setListViewHeight(lv_data);
			// Example: 8 rows measuring 400 px in total give 400 / 8 * 5 = 250 px, so five rows
			// show and the rest scroll; a null list, or five rows or fewer, keeps the full height.
			if (areas != null && areas.size() > 5) {
				height = height / areas.size() * 5;
			}
			headPopupWindow = new PopupWindow(showPupView, view.getWidth(), height);
			// A background drawable together with outside-touchable lets a tap outside the popup
			// dismiss it.
			headPopupWindow.setBackgroundDrawable(new BitmapDrawable());
			headPopupWindow.setOutsideTouchable(true);
			headPopupWindow.setTouchable(true);
			headPopupWindow.setFocusable(true);
			headPopupWindow.update();
			showPupView.setFocusableInTouchMode(true);
			headPopupWindow.setOnDismissListener(new PopupWindow.OnDismissListener() {
				@Override
				public void onDismiss() {
					checkBox.setChecked(false);
				}
			});
			lv_data.setOnItemClickListener(new AdapterView.OnItemClickListener() {
				@Override
				public void onItemClick(AdapterView<?> parent, View v,
						int position, long id) {
					Area area = adapter.getItem(position);
					view.setText(area.name);
					// The id is stored in the field's tag so that callers can read it back with
					// getTag.
					view.setTag(area.id);
					adapter.setCurrentItem(position);
					headPopupWindow.dismiss();
				}
			});
		}
		checkBox.setChecked(true);
		// Anchored directly below the field with no offset, at the width that field had on the
		// first show.
		headPopupWindow.showAsDropDown(view,0,0);
	}
}
