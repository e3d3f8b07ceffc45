/*
 * Lazily creates one shared DownloadManager on the first request and starts this service at that
 * same moment. Binding is not offered, because onBind returns null.
 */
package com.cysanex.download;

import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.os.IBinder;

/**
 * 持有唯一的下载管理器，下载期间保持应用进程
 */
public class DownloadService extends Service {

	private static DownloadManager downloadManager;

	public static synchronized DownloadManager getDownloadManager(Context context) {
		// The service start happens only once, together with the manager's creation.
		if (downloadManager == null) {
			downloadManager = new DownloadManager();
			try {
				context.startService(new Intent(context, DownloadService.class));
			} catch (Exception e) {
				// 后台时不允许启动服务，下载不依赖服务本身
				e.printStackTrace();
			}
		}
		return downloadManager;
	}

	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}
}
