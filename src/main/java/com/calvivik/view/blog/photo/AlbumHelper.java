/*
 * A process-wide singleton that reads the device's images and videos through the ContentResolver
 * and groups them into ImageBucket lists keyed by media-store bucket id. init must run first;
 * until then cr is null and both query methods return an empty list. Image items are joined with a
 * thumbnail-path map read from the thumbnails table; video items get no thumbnail path. Rows come
 * newest-modified first, and folders keep the order in which they first appear. As a result, the
 * folder holding the newest item leads, and items within each folder are newest first.
 */
package com.calvivik.view.blog.photo;

import android.content.ContentResolver;
import android.content.Context;
import android.database.Cursor;
import android.provider.MediaStore;
import android.text.TextUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;

/**
 * 相册工具：从系统媒体库读出图片(按所在文件夹分组为 ImageBucket)和视频。
 * 使用前先调用 init(context)。
 */
public class AlbumHelper {

	/**
	 * Created lazily by getHelper and never replaced.
	 */
	private static AlbumHelper instance;

	private Context context;
	private ContentResolver cr;

	private AlbumHelper() {
	}

	/**
	 * synchronized so that two concurrent first calls still create only one instance.
	 */
	public static synchronized AlbumHelper getHelper() {
		if (instance == null) {
			instance = new AlbumHelper();
		}
		return instance;
	}

	/**
	 * Only the first call takes effect, and later contexts are ignored. The application context is
	 * preferred, so the singleton does not keep an Activity alive.
	 */
	public void init(Context context) {
		if (this.context == null) {
			this.context = context.getApplicationContext() != null ? context.getApplicationContext() : context;
			cr = this.context.getContentResolver();
		}
	}

	/** 图片 id -> 缩略图路径 */
	private HashMap<String, String> getThumbnails() {
		// Keyed by image id. If one image has several thumbnail rows, the last row read wins. A
		// failed query is logged, and whatever had been read so far is returned.
		HashMap<String, String> thumbnails = new HashMap<String, String>();
		Cursor cur = null;
		try {
			cur = cr.query(MediaStore.Images.Thumbnails.EXTERNAL_CONTENT_URI,
					new String[] { MediaStore.Images.Thumbnails.IMAGE_ID, MediaStore.Images.Thumbnails.DATA },
					null, null, null);
			if (cur != null) {
				while (cur.moveToNext()) {
					// IMAGE_ID is read as an int and turned into text, for example 42 to "42", so
					// the key matches the image _ID that getImagesBucketList reads with getString.
					thumbnails.put(String.valueOf(cur.getInt(0)), cur.getString(1));
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			if (cur != null) {
				cur.close();
			}
		}
		return thumbnails;
	}

	/**
	 * 所有图片，按文件夹分组，新的在前
	 */
	public List<ImageBucket> getImagesBucketList() {
		// LinkedHashMap keeps the folders in the order they first appear in the newest-first
		// query.
		LinkedHashMap<String, ImageBucket> buckets = new LinkedHashMap<String, ImageBucket>();
		if (cr == null) {
			return new ArrayList<ImageBucket>();
		}
		HashMap<String, String> thumbnails = getThumbnails();
		Cursor cur = null;
		try {
			cur = cr.query(MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
					new String[] { MediaStore.Images.Media._ID, MediaStore.Images.Media.DATA,
							MediaStore.Images.Media.BUCKET_ID, MediaStore.Images.Media.BUCKET_DISPLAY_NAME },
					null, null, MediaStore.Images.Media.DATE_MODIFIED + " DESC");
			if (cur != null) {
				while (cur.moveToNext()) {
					String id = cur.getString(0);
					String path = cur.getString(1);
					// Rows without a file path are skipped, so they add neither an item nor a
					// count.
					if (TextUtils.isEmpty(path)) {
						continue;
					}
					String bucketId = cur.getString(2);
					String bucketName = cur.getString(3);
					// A null bucket id is a valid HashMap key, so any rows without one share a
					// single folder.
					ImageBucket bucket = buckets.get(bucketId);
					if (bucket == null) {
						bucket = new ImageBucket();
						bucket.bucketName = bucketName;
						bucket.imageList = new ArrayList<ImageItem>();
						buckets.put(bucketId, bucket);
					}
					ImageItem item = new ImageItem();
					item.imageId = id;
					item.imagePath = path;
					// Null when the image has no thumbnail row; BitmapCache then decodes the
					// original instead.
					item.thumbnailPath = thumbnails.get(id);
					bucket.imageList.add(item);
					// Incremented once for each added item, in step with imageList.
					bucket.count++;
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			if (cur != null) {
				cur.close();
			}
		}
		// Returns a new list filled from the map's values, in folder order.
		return new ArrayList<ImageBucket>(buckets.values());
	}

	/**
	 * 所有视频，按文件夹分组，新的在前；每个 bucket 与其中的 item 都标记为视频
	 */
	public List<ImageBucket> getAllVideoInfos() {
		// Videos follow the same grouping as images. Both the folder and each item are marked
		// isVideo, and no thumbnail path is set, so BitmapCache has to build a frame from the
		// video file.
		LinkedHashMap<String, ImageBucket> buckets = new LinkedHashMap<String, ImageBucket>();
		if (cr == null) {
			return new ArrayList<ImageBucket>();
		}
		Cursor cur = null;
		try {
			cur = cr.query(MediaStore.Video.Media.EXTERNAL_CONTENT_URI,
					new String[] { MediaStore.Video.Media._ID, MediaStore.Video.Media.DATA,
							MediaStore.Video.Media.BUCKET_ID, MediaStore.Video.Media.BUCKET_DISPLAY_NAME },
					null, null, MediaStore.Video.Media.DATE_MODIFIED + " DESC");
			if (cur != null) {
				while (cur.moveToNext()) {
					String path = cur.getString(1);
					if (TextUtils.isEmpty(path)) {
						continue;
					}
					String bucketId = cur.getString(2);
					ImageBucket bucket = buckets.get(bucketId);
					if (bucket == null) {
						bucket = new ImageBucket();
						bucket.bucketName = cur.getString(3);
						bucket.isVideo = true;
						bucket.imageList = new ArrayList<ImageItem>();
						buckets.put(bucketId, bucket);
					}
					ImageItem item = new ImageItem();
					item.imageId = cur.getString(0);
					item.imagePath = path;
					item.isVideo = true;
					bucket.imageList.add(item);
					bucket.count++;
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			if (cur != null) {
				cur.close();
			}
		}
		return new ArrayList<ImageBucket>(buckets.values());
	}
}
