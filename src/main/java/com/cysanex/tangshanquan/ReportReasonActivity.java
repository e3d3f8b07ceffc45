/*
 * Lets the user pick a reason for reporting an item and submit it. The item id and kind come from
 * the "oid" and "type" extras, and the reason list is fetched from the server into a
 * SelectAdapter. Row taps move the selection, and submit sends an AddReportModel request with the
 * selected reason's id and the current user id. A successful submission opens the thanks screen
 * and closes this one; errors show as toasts.
 */
package com.cysanex.tangshanquan;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import com.cysanex.adapter.SelectAdapter;
import com.cysanex.base.BaseTitleActivity;
import com.cysanex.bean.BaseBean;
import com.cysanex.bean.R_AddReport;
import com.cysanex.bean.R_ReportReasonList;
import com.cysanex.bean.ReportSeason;
import com.cysanex.bean.S_AddReport;
import com.cysanex.bean.UserInfo;
import com.cysanex.callback.HttpReqCallBack;
import com.cysanex.model.AddReportModel;
import com.cysanex.model.ReportReasonListModel;

import java.util.ArrayList;

/**
 * 选择举报原因
 */
public class ReportReasonActivity extends BaseTitleActivity implements View.OnClickListener, HttpReqCallBack, AdapterView.OnItemClickListener {
	private S_AddReport s_AddReport = new S_AddReport();

	private TextView tv_report_notice;
	private ListView lv_data;
	private TextView tv_submit;
	private SelectAdapter<ReportSeason> adapter;
	/**
	 * Starts as a new ReportSeason so submit has an object before the list loads; onSuccess then
	 * sets it to the first row, and row taps replace it.
	 */
	private ReportSeason current_item = new ReportSeason();

	private String oid;

	private String type;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.report_reason);
		setCustomTitle();
		initView();
		initData();
	}

	private void initView() {
		tv_report_notice = (TextView) findViewById(R.id.tv_report_notice);
		lv_data = (ListView) findViewById(R.id.lv_data);
		tv_submit = (TextView) findViewById(R.id.tv_submit);
	}

	private void initData() {
		img_back.setVisibility(View.VISIBLE);
		txt_tab_title.setText(R.string.report_reason);
		Intent intent = getIntent();
		oid = intent.getStringExtra("oid");
		type = intent.getStringExtra("type");

		// Starts empty and is filled in onSuccess once the reason list returns.
		adapter = new SelectAdapter<ReportSeason>(this, new ArrayList<ReportSeason>());
		lv_data.setAdapter(adapter);

		tv_report_notice.setOnClickListener(this);
		tv_submit.setOnClickListener(this);
		lv_data.setOnItemClickListener(this);
		reqReportReasonList();
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.tv_submit:
			reqSumbitReportSeason();
			break;
		case R.id.tv_report_notice:
			loadToReportNotice();
			break;
		default:
			break;
		}
	}

	private void loadToReportNotice() {
		Intent intent = new Intent();
		intent.setClass(this, ReportNoticeActivity.class);
		// This screen is not finished, so returning from the notice comes back to the choice.
		startActivity(intent);
	}

	private void loadToReportFinish() {
		Intent intent = new Intent();
		intent.setClass(this, ReportFinishActivity.class);
		startActivity(intent);
		// finish() removes this screen, so back from the thanks screen skips the reason list.
		finish();
	}

	/** 获取举报原因列表 */
	private void reqReportReasonList() {
		ReportReasonListModel model = new ReportReasonListModel(this);
		model.requestServerInfo(this);
	}

	/** 提交举报 */
	private void reqSumbitReportSeason() {
		s_AddReport.oid = oid;
		s_AddReport.rid = current_item.id;
		s_AddReport.type = type;
		s_AddReport.uid = UserInfo.getUser_id(this);
		AddReportModel model = new AddReportModel(this, s_AddReport);
		model.requestServerInfo(this);
	}

	/** 参数不合法 */
	@Override
	public void paramIllegal(String msg, BaseBean result) {
		showToast(this, msg);
	}

	/** 失败回调 */
	@Override
	public void onFailure(int error, String msg, BaseBean result) {
		showToast(this, msg);
	}

	/** 成功回调 */
	@Override
	public void onSuccess(BaseBean result) {
		if (result instanceof R_ReportReasonList) {
			R_ReportReasonList r_ReportReasonList = (R_ReportReasonList) result;
			adapter.setData(r_ReportReasonList.data);
			// Defaults the selection to the first reason, so a submit without any tap still sends
			// a reason id; setCurrentItem is not called here.
			current_item = adapter.getItem(0);

		} else if (result instanceof R_AddReport) {
			loadToReportFinish();
		}
	}

	/** 列表条目点击 */
	@Override
	public void onItemClick(AdapterView<?> group, View v, int position, long id) {
		// The adapter gets the position for its display, and current_item holds the bean whose id
		// reqSumbitReportSeason sends.
		adapter.setCurrentItem(position);
		current_item = adapter.getItem(position);
	}
}
