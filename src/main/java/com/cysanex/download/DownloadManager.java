package com.cysanex.download;

import com.lidroid.xutils.HttpUtils;
import com.lidroid.xutils.exception.DbException;
import com.lidroid.xutils.http.callback.RequestCallBack;

import java.io.File;

/**
 * 文件下载管理：用 xUtils 的 HttpUtils 下载到指定路径，结果通过回调返回
 */
public class DownloadManager {

	DownloadManager() {
	}

	/**
	 * 新建下载任务
	 *
	 * @param url        下载地址
	 * @param fileName   文件名
	 * @param target     保存路径
	 * @param autoResume 是否断点续传
	 * @param autoRename 是否按服务器返回的文件名重命名
	 * @param callback   下载回调（主线程）
	 */
	public void addNewDownload(String url, String fileName, String target, boolean autoResume,
			boolean autoRename, RequestCallBack<File> callback) throws DbException {
		File parent = new File(target).getParentFile();
		if (parent != null && !parent.exists()) {
			parent.mkdirs();
		}
		new HttpUtils().download(url, target, autoResume, autoRename, callback);
	}
}
