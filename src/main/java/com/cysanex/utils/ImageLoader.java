/*
 * Loads local image files into ImageViews off the main thread and keeps them in an in-memory LRU
 * cache. loadImage records which path each view last asked for, then either shows a cached bitmap
 * at once or queues a decode task. addTask adds the task to a shared list and submits a pool job,
 * which takes one task from the front or back depending on Type. The worker decodes a downsampled
 * bitmap, caches it and posts to a main-thread handler, which shows it only if the view still
 * wants that path.
 */
package com.cysanex.utils;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Handler;
import android.os.Looper;
import android.util.LruCache;
import android.widget.ImageView;

import java.util.LinkedList;
import java.util.Map;
import java.util.WeakHashMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.ThreadFactory;

/**
 * 本地图片加载（相册选图用）：在后台线程按控件大小缩小解码，内存缓存，主线程显示。
 * 与 com.nostra13 的 ImageLoader 无关。
 */
public class ImageLoader {

	/** 任务调度方式：先进先出或后进先出（滑动时优先加载最新请求的图片） */
	public enum Type {
		FIFO, LIFO
	}

	/** 控件尺寸未知时的解码边长 */
	private static final int DEFAULT_SIZE = 200;

	private static ImageLoader instance;

	private final Type type;
	private final ExecutorService pool;
	/**
	 * Pending decode tasks, guarded by their own monitor because the main thread adds to them and
	 * pool threads remove from them.
	 */
	private final LinkedList<Runnable> tasks = new LinkedList<Runnable>();
	private final LruCache<String, Bitmap> cache;
	private final Handler handler = new Handler(Looper.getMainLooper());
	/** 每个控件最近一次请求的路径，避免复用的控件显示旧图 */
	private final Map<ImageView, String> requests = new WeakHashMap<ImageView, String>();

	private ImageLoader(int threadCount, Type type) {
		this.type = type;
		this.pool = Executors.newFixedThreadPool(Math.max(threadCount, 1), new ThreadFactory() {
			@Override
			public Thread newThread(Runnable r) {
				Thread thread = new Thread(r, "local-image-loader");
				thread.setDaemon(true);
				return thread;
			}
		});
		// The cache budget is one eighth of the heap limit in bytes, matching sizeOf, which counts
		// row bytes times height; a 256 MB limit gives 32 MB.
		int cacheSize = (int) (Runtime.getRuntime().maxMemory() / 8);
		cache = new LruCache<String, Bitmap>(cacheSize) {
			@Override
			protected int sizeOf(String key, Bitmap value) {
				return value.getRowBytes() * value.getHeight();
			}
		};
	}

	/**
	 * The first call fixes the thread count and the order, and later calls get that instance
	 * whatever they pass. A null type becomes LIFO and a count below 1 becomes 1.
	 */
	public static synchronized ImageLoader getInstance(int threadCount, Type type) {
		if (instance == null) {
			instance = new ImageLoader(threadCount, type == null ? Type.LIFO : type);
		}
		return instance;
	}

	/** 在主线程调用 */
	public void loadImage(final String path, final ImageView imageView) {
		if (path == null || imageView == null) {
			return;
		}
		// The path is recorded before the cache check, so an async result for an older path on
		// this reused view is discarded.
		requests.put(imageView, path);
		Bitmap bitmap = cache.get(path);
		if (bitmap != null) {
			imageView.setImageBitmap(bitmap);
			return;
		}
		// Before layout the view reports 0, so a 200 by 200 decode is requested instead.
		int w = imageView.getWidth() > 0 ? imageView.getWidth() : DEFAULT_SIZE;
		int h = imageView.getHeight() > 0 ? imageView.getHeight() : DEFAULT_SIZE;
		final int reqWidth = w;
		final int reqHeight = h;
		addTask(new Runnable() {
			@Override
			public void run() {
				final Bitmap bm = decode(path, reqWidth, reqHeight);
				if (bm == null) {
					return;
				}
				cache.put(path, bm);
				handler.post(new Runnable() {
					@Override
					public void run() {
						// This runs on the main thread, which is also the thread that writes
						// requests, so it sees the latest path for the view.
						if (path.equals(requests.get(imageView))) {
							imageView.setImageBitmap(bm);
						}
					}
				});
			}
		});
	}

	private void addTask(Runnable task) {
		synchronized (tasks) {
			tasks.add(task);
		}
		// Each pool job takes whatever task sits at the chosen end when it runs, not necessarily
		// the one just added; with LIFO the newest request is decoded first.
		pool.execute(new Runnable() {
			@Override
			public void run() {
				Runnable next;
				synchronized (tasks) {
					next = type == Type.LIFO ? tasks.pollLast() : tasks.pollFirst();
				}
				if (next != null) {
					next.run();
				}
			}
		});
	}

	private static Bitmap decode(String path, int reqWidth, int reqHeight) {
		BitmapFactory.Options options = new BitmapFactory.Options();
		options.inJustDecodeBounds = true;
		BitmapFactory.decodeFile(path, options);
		int inSampleSize = 1;
		// Doubles the sample while halving once more would still meet both requested sides. For
		// 4000x3000 into 200x200, the steps to 2, 4 and 8 pass, while 16 would give 250x187 and
		// fail on height, so the sample is 8 (about 500x375).
		while (options.outWidth / (inSampleSize * 2) >= reqWidth
				&& options.outHeight / (inSampleSize * 2) >= reqHeight) {
			inSampleSize *= 2;
		}
		options.inJustDecodeBounds = false;
		options.inSampleSize = inSampleSize;
		return BitmapFactory.decodeFile(path, options);
	}
}
