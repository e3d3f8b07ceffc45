/*
 * Shows the installed version name and the newest known version, and offers an update from the
 * newest-version row. The newest version comes from the intent extra "version" if present;
 * otherwise it is requested from the server and stored by onSuccess. handleUpdate reads that
 * shared field when the row is clicked.
 */
package com.cysanex.tangshanquan;

import android.os.Bundle;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.cysanex.base.BaseTitleActivity;
import com.cysanex.bean.BaseBean;
import com.cysanex.bean.R_Version;
import com.cysanex.bean.Version;
import com.cysanex.callback.HttpReqCallBack;
import com.cysanex.model.VersionModel;
import com.cysanex.utils.DeviceUtils;
import com.cysanex.utils.UpdateVersionManager;

public class VersionActivity extends BaseTitleActivity implements
		HttpReqCallBack, View.OnClickListener {
	private TextView tv_current_version;
	private LinearLayout ll_newest_version;
	private TextView tv_newest_version;
	private UpdateVersionManager uvm;
	/**
	 * Holds either the intent's Version or the latest server reply. Until one of them exists, it
	 * is null.
	 */
	private Version version;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.version);
		setCustomTitle();
		initView();
		initData();
	}

	public void initView() {
		tv_current_version = (TextView) findViewById(R.id.tv_current_version);
		tv_newest_version = (TextView) findViewById(R.id.tv_newest_version);
		ll_newest_version = (LinearLayout) findViewById(R.id.ll_newest_version);
	}

	private void initData() {
		version = (Version) getIntent().getSerializableExtra("version");
		img_back.setVisibility(View.VISIBLE);
		txt_tab_title.setText(R.string.version_info);

		tv_current_version.setOnClickListener(this);
		tv_newest_version.setOnClickListener(this);
		ll_newest_version.setOnClickListener(this);

		uvm = new UpdateVersionManager(this);

		tv_current_version.setText(DeviceUtils.getVersionName(this));
		// Both labels start out as the local version name. If the request fails, the newest label
		// keeps showing it, because paramIllegal and onFailure do nothing.
		tv_newest_version.setText(DeviceUtils.getVersionName(this));

		if (version == null) {
			// Only when no Version was passed in is the server asked; the reply arrives in
			// onSuccess.
			reqVersionInfo();
		} else {
			tv_newest_version.setText(version.version_code);
		}
	}

	private void reqVersionInfo() {
		VersionModel req = new VersionModel(this);
		req.requestServerInfo(this);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		// Only the row's id leads to update handling; clicks on the two text labels fall through
		// the switch.
		case R.id.ll_newest_version:
			handleUpdate();
			break;
		}

	}

	private void handleUpdate() {
		// UpdateVersionManager decides from the stored version whether to show the notice dialog,
		// passing its download URL and version code.
		if (uvm.isUpdate(version)) {
			uvm.showNoticeDialog(version.down_url, version.version_code);
		}

	}

	@Override
	public void paramIllegal(String msg, BaseBean result) {
	}

	@Override
	public void onFailure(int error, String msg, BaseBean result) {
	}

	@Override
	public void onSuccess(BaseBean result) {
		if (result instanceof R_Version) {
			R_Version r_Version = (R_Version) result;
			// Replaces any earlier value, so a later click on the row uses the server's version.
			version = r_Version.data;
			tv_newest_version.setText(version.version_code);
		}
	}
}
