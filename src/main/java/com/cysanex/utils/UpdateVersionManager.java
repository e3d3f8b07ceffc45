/*
 * Runs an app update. isUpdate compares the installed version code with the server's, and
 * showNoticeDialog asks the user. On confirmation, download saves the APK through the shared
 * DownloadService while a non-cancelable progress dialog shows the percentage. On success install
 * opens the system installer; on an HTTP failure or a database error the dialog is closed. The
 * activity is held for the whole flow, and each download replaces the progress dialog field.
 */
package com.cysanex.utils;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Environment;

import com.cysanex.bean.Version;
import com.cysanex.download.DownloadService;
import com.cysanex.view.ToastView;
import com.lidroid.xutils.exception.DbException;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;

import java.io.File;

/**
 * 版本更新：比较版本号，提示下载新版安装包，下载完成后打开安装界面
 */
public class UpdateVersionManager {

	private Activity activity;
	private ProgressDialog progressDialog;

	public UpdateVersionManager(Activity activity) {
		this.activity = activity;
	}

	/** 服务器版本号大于本机版本号时需要更新 */
	public boolean isUpdate(Version version) {
		// A null version means no update. A local code of 12 against a server code of 13 returns
		// true, and equal codes return false.
		return version != null && DeviceUtils.getVersionCode(activity) < version.code;
	}

	/** 提示有新版本，确认后下载 */
	public void showNoticeDialog(final String downUrl, final String versionCode) {
		new AlertDialog.Builder(activity)
				.setTitle("版本更新")
				.setMessage("发现新版本" + (versionCode == null ? "" : versionCode) + "，是否立即下载更新？")
				.setPositiveButton("立即更新", new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						dialog.dismiss();
						download(downUrl, versionCode);
					}
				})
				.setNegativeButton("以后再说", new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						dialog.dismiss();
					}
				})
				.show();
	}

	private void download(String downUrl, String versionCode) {
		if (downUrl == null || downUrl.equals("")) {
			new ToastView(activity, "下载地址不存在").show();
			return;
		}
		// Falls back to internal app storage when external storage is unavailable.
		File dir = activity.getExternalFilesDir(Environment.DIRECTORY_DOWNLOADS);
		if (dir == null) {
			dir = activity.getFilesDir();
		}
		// A versionCode of "2.1" gives tangshanquan_2.1.apk, and null gives tangshanquan_new.apk.
		String fileName = "tangshanquan_" + (versionCode == null ? "new" : versionCode) + ".apk";
		String target = new File(dir, fileName).getAbsolutePath();

		progressDialog = new ProgressDialog(activity);
		progressDialog.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
		progressDialog.setMessage("正在下载更新");
		// Because it cannot be cancelled, only the callbacks or the exception path below close it.
		progressDialog.setCancelable(false);
		progressDialog.show();
		try {
			DownloadService.getDownloadManager(activity).addNewDownload(downUrl, fileName, target,
					false, false, new RequestCallBack<File>() {
						@Override
						public void onLoading(long total, long current, boolean isUploading) {
							if (total > 0) {
								// Percent of bytes: 512000 of 2048000 gives 25. Multiplying in
								// long before dividing avoids truncating to 0 early on.
								progressDialog.setProgress((int) (current * 100 / total));
							}
						}

						@Override
						public void onSuccess(ResponseInfo<File> responseInfo) {
							progressDialog.dismiss();
							install(responseInfo.result);
						}

						@Override
						public void onFailure(HttpException error, String msg) {
							progressDialog.dismiss();
							new ToastView(activity, "下载失败").show();
						}
					});
		} catch (DbException e) {
			// addNewDownload can throw before any callback runs, so the dialog must be closed here
			// too or it would stay up.
			progressDialog.dismiss();
			e.printStackTrace();
		}
	}

	/** 打开系统安装界面 */
	private void install(File apk) {
		// A missing or absent file ends the flow silently.
		if (apk == null || !apk.exists()) {
			return;
		}
		Intent intent = new Intent(Intent.ACTION_VIEW);
		intent.setDataAndType(Uri.fromFile(apk), "application/vnd.android.package-archive");
		intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		activity.startActivity(intent);
	}
}
