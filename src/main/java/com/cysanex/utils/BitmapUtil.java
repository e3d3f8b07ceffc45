package com.cysanex.utils;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.widget.ImageView;

import com.cysanex.tangshanquan.R;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;

import java.io.ByteArrayOutputStream;

/**
 * 图片加载（交给 universal-image-loader）与本地图片压缩
 */
public class BitmapUtil {

	private static int loadingRes = R.mipmap.rectangle_bg;
	private static int failRes = R.mipmap.rectangle_bg;

	/** 初始化图片加载器（应用启动时一般已初始化） */
	public static ImageLoader getBitmapUtils(Context context) {
		ImageLoader imageLoader = ImageLoader.getInstance();
		if (!imageLoader.isInited()) {
			// Uses the application context rather than the caller's context for the default
			// configuration.
			imageLoader.init(ImageLoaderConfiguration.createDefault(context.getApplicationContext()));
		}
		return imageLoader;
	}

	/** 设置广告图（displayAdv）的加载中和失败图片 */
	public static void setDefultImage(int loadingRes, int failRes) {
		BitmapUtil.loadingRes = loadingRes;
		BitmapUtil.failRes = failRes;
	}

	public static void display(ImageView imageView, String url, Context context) {
		display(imageView, url, context, R.mipmap.square_bg);
	}

	public static void display(ImageView imageView, String url, Context context, int defaultRes) {
		// The same resource serves as both the loading image and the failure image.
		show(imageView, url, context, defaultRes, defaultRes);
	}

	/** 头像 */
	public static void displayHead(ImageView imageView, String url, Context context) {
		show(imageView, url, context, R.mipmap.ic_launcher, R.mipmap.ic_launcher);
	}

	/** 广告图，默认图由 setDefultImage 设置 */
	public static void displayAdv(ImageView imageView, String url, Context context) {
		show(imageView, url, context, loadingRes, failRes);
	}

	private static void show(ImageView imageView, String url, Context context, int loading, int fail) {
		// Null or empty urls show the failure image; loaded images are cached in memory and on
		// disk.
		DisplayImageOptions options = new DisplayImageOptions.Builder()
				.showImageOnLoading(loading)
				.showImageForEmptyUri(fail)
				.showImageOnFail(fail)
				.cacheInMemory(true)
				.cacheOnDisk(true)
				.build();
		getBitmapUtils(context).displayImage(toUri(url), imageView, options);
	}

	/** 本地绝对路径转换成 file:// 地址 */
	private static String toUri(String url) {
		if (url != null && url.startsWith("/")) {
			return "file://" + url;
		}
		return url;
	}

	/**
	 * 按最大宽高缩小解码本地图片（采样率取 2 的幂），失败返回 null
	 */
	public static Bitmap revitionImageSize(String path, int maxWidth, int maxHeight) {
		BitmapFactory.Options options = new BitmapFactory.Options();
		options.inJustDecodeBounds = true;
		BitmapFactory.decodeFile(path, options);
		int inSampleSize = 1;
		if (maxWidth > 0 && maxHeight > 0) {
			// Doubles the sample size until both sides fit: 4000x3000 with limits of 1000x1000
			// stops at 4 and decodes about 1000x750. A non-positive limit keeps the full size.
			while (options.outWidth / inSampleSize > maxWidth
					|| options.outHeight / inSampleSize > maxHeight) {
				inSampleSize *= 2;
			}
		}
		options.inJustDecodeBounds = false;
		options.inSampleSize = inSampleSize;
		// Returns null when the file cannot be decoded.
		return BitmapFactory.decodeFile(path, options);
	}

	public static byte[] getByteFromBitmap(Bitmap bitmap) {
		if (bitmap == null) {
			return null;
		}
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		// Quality 100 JPEG; JPEG keeps no transparency.
		bitmap.compress(Bitmap.CompressFormat.JPEG, 100, out);
		return out.toByteArray();
	}
}
