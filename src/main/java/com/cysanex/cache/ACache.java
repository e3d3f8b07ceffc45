/*
 * Stores strings in files, one file per key, under an acache folder in the app's files directory.
 * Each key becomes a file name through its MD5 hex digest, or through its hashCode if MD5 fails.
 * get builds a new ACache on every call. put, getAsString and remove are synchronized per
 * instance, so two separate instances do not block each other.
 */
package com.cysanex.cache;

import android.content.Context;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;

/**
 * 简单的键值缓存：每个键一个文件，保存在应用的files目录下的acache文件夹里
 */
public class ACache {

	private static final String DIR_NAME = "acache";

	private final File cacheDir;

	private ACache(File cacheDir) {
		this.cacheDir = cacheDir;
	}

	public static ACache get(Context context) {
		// Prefers the application context; the given context is used only when that call returns
		// null.
		Context appContext = context.getApplicationContext();
		if (appContext == null) {
			appContext = context;
		}
		File dir = new File(appContext.getFilesDir(), DIR_NAME);
		if (!dir.exists()) {
			dir.mkdirs();
		}
		return new ACache(dir);
	}

	/**
	 * 保存字符串，value为null时删除该键
	 */
	public synchronized void put(String key, String value) {
		if (value == null) {
			remove(key);
			return;
		}
		File file = getFile(key);
		// Writing to a .tmp file and then renaming it means a successful rename never exposes a
		// half-written value.
		File tmp = new File(cacheDir, file.getName() + ".tmp");
		OutputStream out = null;
		try {
			out = new FileOutputStream(tmp);
			out.write(value.getBytes(StandardCharsets.UTF_8));
			out.close();
			out = null;
			if (!tmp.renameTo(file)) {
				// Rename can fail when the target already exists, so the old file is deleted and
				// the rename is tried once more.
				file.delete();
				tmp.renameTo(file);
			}
		} catch (IOException e) {
			e.printStackTrace();
		} finally {
			closeQuietly(out);
		}
	}

	/**
	 * 读取字符串，不存在时返回null
	 */
	public synchronized String getAsString(String key) {
		File file = getFile(key);
		if (!file.exists()) {
			return null;
		}
		InputStream in = null;
		try {
			in = new FileInputStream(file);
			// The file length sets the buffer size. The loop stops early at end of stream, and
			// only the bytes actually read are decoded.
			byte[] data = new byte[(int) file.length()];
			int read = 0;
			while (read < data.length) {
				int n = in.read(data, read, data.length - read);
				if (n < 0) {
					break;
				}
				read += n;
			}
			return new String(data, 0, read, StandardCharsets.UTF_8);
		} catch (IOException e) {
			return null;
		} finally {
			closeQuietly(in);
		}
	}

	/**
	 * 删除该键
	 */
	public synchronized boolean remove(String key) {
		return getFile(key).delete();
	}

	// 键名转成安全的文件名
	private File getFile(String key) {
		return new File(cacheDir, md5(key));
	}

	private static String md5(String key) {
		try {
			MessageDigest digest = MessageDigest.getInstance("MD5");
			byte[] bytes = digest.digest(key.getBytes(StandardCharsets.UTF_8));
			StringBuilder sb = new StringBuilder();
			for (byte b : bytes) {
				sb.append(String.format("%02x", b & 0xff));
			}
			return sb.toString();
		} catch (Exception e) {
			// This fallback name is used if MD5 is unavailable; two keys with equal hash codes
			// would then share one file.
			return String.valueOf(key.hashCode());
		}
	}

	private static void closeQuietly(java.io.Closeable c) {
		if (c != null) {
			try {
				c.close();
			} catch (IOException e) {
				// 忽略
			}
		}
	}
}
