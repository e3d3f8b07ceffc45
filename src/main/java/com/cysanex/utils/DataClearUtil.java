/*
 * Measures and empties the app's internal and external cache directories and its external
 * downloads directory, walking each tree recursively. A null or missing directory counts as zero
 * bytes and is skipped when clearing.
 */
package com.cysanex.utils;

import android.content.Context;
import android.os.Environment;

import java.io.File;
import java.math.BigDecimal;
import java.math.RoundingMode;

/**
 * 缓存大小统计与清理
 */
public class DataClearUtil {

	/** 内部缓存目录与外部缓存目录的总大小，如 "1.25M" */
	public static String getTotalCacheSize(Context context) throws Exception {
		long size = getFolderSize(context.getCacheDir());
		size += getFolderSize(context.getExternalCacheDir());
		return getFormatSize(size);
	}

	/** 清空内部缓存目录与外部缓存目录 */
	public static void clearAllCache(Context context) {
		deleteContents(context.getCacheDir());
		deleteContents(context.getExternalCacheDir());
	}

	/** 删除下载的文件（如安装包） */
	public static void clearoutFile(Context context) {
		deleteContents(context.getExternalFilesDir(Environment.DIRECTORY_DOWNLOADS));
	}

	private static long getFolderSize(File file) {
		if (file == null || !file.exists()) {
			return 0;
		}
		if (file.isFile()) {
			return file.length();
		}
		long size = 0;
		File[] files = file.listFiles();
		if (files != null) {
			for (File f : files) {
				size += getFolderSize(f);
			}
		}
		return size;
	}

	private static void deleteContents(File dir) {
		if (dir == null || !dir.isDirectory()) {
			return;
		}
		File[] files = dir.listFiles();
		if (files == null) {
			return;
		}
		for (File f : files) {
			// Children are emptied first because File.delete removes a directory only when it is
			// empty; the top directory passed in is kept.
			if (f.isDirectory()) {
				deleteContents(f);
			}
			f.delete();
		}
	}

	private static String getFormatSize(double size) {
		double kiloByte = size / 1024;
		// Below 1 KB the result is "0M"; 1,310,720 bytes is 1280 K, so it formats as "1.25M".
		if (kiloByte < 1) {
			return "0M";
		}
		double megaByte = kiloByte / 1024;
		if (megaByte < 1) {
			return format(kiloByte) + "K";
		}
		double gigaByte = megaByte / 1024;
		if (gigaByte < 1) {
			return format(megaByte) + "M";
		}
		return format(gigaByte) + "G";
	}

	private static String format(double value) {
		// Keeps two decimals, rounding half up, so 1.5 becomes "1.50".
		return new BigDecimal(value).setScale(2, RoundingMode.HALF_UP).toPlainString();
	}
}
