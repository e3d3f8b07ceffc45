/*
 * Confirmation screen shown after a report is submitted; it has only the title bar, with back and
 * a confirm action.
 */
package com.cysanex.tangshanquan;

import android.os.Bundle;
import android.view.View;

import com.cysanex.base.BaseTitleActivity;

/**
 * 举报完成
 */
public class ReportFinishActivity extends BaseTitleActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.report_finish);
		setCustomTitle();
		initView();
		initData();
	}

	private void initView() {

	}

	private void initData() {
		img_back.setVisibility(View.VISIBLE);
		txt_tab_title.setText("感谢举报");
		txt_operate.setVisibility(View.VISIBLE);
		txt_operate.setText(R.string.str_sure);
		// Confirming just closes this screen.
		txt_operate.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				finish();
			}
		});
	}
}
