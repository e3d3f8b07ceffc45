/*
 * Holds the file path, and an optional thumbnail path, of one album image.
 */
package com.cysanex.photoalbum.photos;

/**
 * 相册中的一张图片
 */
public class ImageItem {
	/** 缩略图路径，没有时为 null */
	public String thumbnailPath;
	public String imagePath;
}
