/*
 * Builds paths in an image cache folder and writes or reads whole files there or elsewhere.
 * saveImage and saveFile both go through open, which refuses relative paths and creates missing
 * parent folders. Both close their stream in finally through close. getByteFromUri reads a uri's
 * path in 8 KB chunks into memory.
 */
package com.cysanex.utils;

import android.content.Context;
import android.graphics.Bitmap;
import android.net.Uri;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * 图片缓存文件的路径与读写（失败时只打印异常，不抛出）
 */
public class FileUtil {

	/** 图片缓存目录：外部缓存目录（不可用时用内部缓存目录）下的 image */
	private static File getImageAcacheDir(Context context) {
		File root = context.getExternalCacheDir();
		if (root == null) {
			root = context.getCacheDir();
		}
		File dir = new File(root, "image");
		if (!dir.exists()) {
			// Created here so callers can write into the folder without creating it first.
			dir.mkdirs();
		}
		return dir;
	}

	public static String getImageAcachePath(Context context, String fileName) {
		// Only builds the path; the file itself need not exist.
		return new File(getImageAcacheDir(context), fileName).getAbsolutePath();
	}

	/** 按后缀保存为 PNG 或 JPEG */
	public static void saveImage(Bitmap bitmap, String path, Context context) {
		if (bitmap == null || path == null) {
			return;
		}
		// The suffix is checked case-insensitively: "a.PNG" saves as PNG, while "a.jpg" or no
		// suffix saves as JPEG at quality 90.
		Bitmap.CompressFormat format = path.toLowerCase().endsWith(".png")
				? Bitmap.CompressFormat.PNG : Bitmap.CompressFormat.JPEG;
		OutputStream out = null;
		try {
			out = open(path);
			if (out != null) {
				bitmap.compress(format, 90, out);
				out.flush();
			}
		} catch (IOException e) {
			e.printStackTrace();
		} finally {
			close(out);
		}
	}

	public static void saveFile(byte[] data, String path, Context context) {
		if (data == null || path == null) {
			return;
		}
		OutputStream out = null;
		try {
			out = open(path);
			if (out != null) {
				out.write(data);
				out.flush();
			}
		} catch (IOException e) {
			e.printStackTrace();
		} finally {
			close(out);
		}
	}

	/** 读取 file:// 或本地路径的文件内容，失败返回 null */
	public static byte[] getByteFromUri(Uri uri) {
		if (uri == null || uri.getPath() == null) {
			return null;
		}
		InputStream in = null;
		try {
			in = new FileInputStream(uri.getPath());
			ByteArrayOutputStream out = new ByteArrayOutputStream();
			byte[] buffer = new byte[8192];
			int len;
			while ((len = in.read(buffer)) != -1) {
				out.write(buffer, 0, len);
			}
			return out.toByteArray();
		} catch (IOException e) {
			e.printStackTrace();
			return null;
		} finally {
			close(in);
		}
	}

	/** 只写绝对路径（应用在设备上的工作目录 "/" 不可写），否则返回 null */
	private static OutputStream open(String path) throws IOException {
		File file = new File(path);
		if (!file.isAbsolute()) {
			return null;
		}
		File parent = file.getParentFile();
		if (parent != null && !parent.exists()) {
			parent.mkdirs();
		}
		return new FileOutputStream(file);
	}

	private static void close(java.io.Closeable closeable) {
		if (closeable != null) {
			try {
				closeable.close();
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
	}
}
