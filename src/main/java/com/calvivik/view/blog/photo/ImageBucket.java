/*
 * Groups the images of one folder: its name, count, items and whether it holds video.
 */
package com.calvivik.view.blog.photo;

import java.util.List;

/**
 * 图片Bucket实体类
 * 标识图片文件夹
 *
 */
public class ImageBucket {
	public int count = 0;
	public String bucketName;
	public boolean isVideo = false;//如果这个bucket是video。
	public List<ImageItem> imageList;
}
