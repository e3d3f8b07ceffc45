/*
 * Lists image file paths from the device media store, newest first, through one lazily created
 * shared instance. init must be called with a Context before getImagesItemList; without it the
 * list is empty.
 */
package com.cysanex.photoalbum.photos;

import android.content.ContentResolver;
import android.content.Context;
import android.database.Cursor;
import android.provider.MediaStore;

import java.util.ArrayList;
import java.util.List;

/**
 * 从系统媒体库读取本机图片
 */
public class AlbumHelper {

	private static AlbumHelper instance;
	private ContentResolver resolver;

	private AlbumHelper() {
	}

	public static synchronized AlbumHelper getHelper() {
		if (instance == null) {
			instance = new AlbumHelper();
		}
		return instance;
	}

	public void init(Context context) {
		resolver = context.getContentResolver();
	}

	/** 所有图片，最新的在前；查询失败时返回空列表 */
	public List<ImageItem> getImagesItemList() {
		List<ImageItem> items = new ArrayList<ImageItem>();
		if (resolver == null) {
			return items;
		}
		// Only the file path column is read, so each item's thumbnailPath stays null.
		String[] columns = {MediaStore.Images.Media.DATA};
		Cursor cursor = null;
		try {
			cursor = resolver.query(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, columns, null, null,
					MediaStore.Images.Media.DATE_ADDED + " DESC");
			if (cursor == null) {
				return items;
			}
			int dataIndex = cursor.getColumnIndex(MediaStore.Images.Media.DATA);
			while (cursor.moveToNext()) {
				String path = cursor.getString(dataIndex);
				// Rows without a path are skipped rather than added as empty items.
				if (path == null) {
					continue;
				}
				ImageItem item = new ImageItem();
				item.imagePath = path;
				items.add(item);
			}
		} catch (Exception e) {
			// On any query error the stack trace is printed and the items gathered so far are
			// returned.
			e.printStackTrace();
		} finally {
			// Runs on the early return and on exceptions too, so the cursor is closed in every
			// case.
			if (cursor != null) {
				cursor.close();
			}
		}
		return items;
	}
}
