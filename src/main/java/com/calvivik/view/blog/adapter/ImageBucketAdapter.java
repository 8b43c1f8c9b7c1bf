/*
 * Lists album folders, showing each ImageBucket's name, its count in parentheses, and a cover
 * taken from its first ImageItem. Covers are loaded through this adapter's own BitmapCache. Before
 * loading, each row's ImageView is tagged with the cover's image path. The callback applies a
 * bitmap only if the path it receives still equals that tag, so a row recycled for another folder
 * ignores a late result. getCount treats a null list as empty.
 */
package com.calvivik.view.blog.adapter;

import android.app.Activity;
import android.graphics.Bitmap;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.calvivik.view.R;
import com.calvivik.view.blog.photo.BitmapCache;
import com.calvivik.view.blog.photo.ImageBucket;
import com.calvivik.view.blog.photo.ImageItem;

import java.util.List;

/**
 * 相册文件夹列表：每格显示文件夹中第一张图片、文件夹名和图片数量
 */
public class ImageBucketAdapter extends BaseAdapter {

	private final Activity act;
	private final List<ImageBucket> dataList;
	/**
	 * Owned by this adapter, so cached covers are shared only among this adapter's rows.
	 */
	private final BitmapCache cache = new BitmapCache();

	/**
	 * params[0] is the source image path that BitmapCache passes back; a mismatch with the view's
	 * current tag means the row now shows another folder.
	 */
	private final BitmapCache.ImageCallback callback = new BitmapCache.ImageCallback() {
		@Override
		public void imageLoad(ImageView imageView, Bitmap bitmap, Object... params) {
			if (imageView != null && bitmap != null) {
				String url = (String) params[0];
				if (url != null && url.equals(imageView.getTag())) {
					imageView.setImageBitmap(bitmap);
				}
			}
		}
	};

	public ImageBucketAdapter(Activity act, List<ImageBucket> list) {
		this.act = act;
		this.dataList = list;
	}

	@Override
	public int getCount() {
		return dataList == null ? 0 : dataList.size();
	}

	@Override
	public Object getItem(int position) {
		return dataList.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	/**
	 * Kept in the row's tag so the three child views are looked up only once per inflated row.
	 */
	class Holder {
		ImageView iv;
		TextView name;
		TextView count;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		Holder holder;
		if (convertView == null) {
			holder = new Holder();
			convertView = View.inflate(act, R.layout.blog_image_bucket_item, null);
			holder.iv = (ImageView) convertView.findViewById(R.id.blog_image_bucket_item_image);
			holder.name = (TextView) convertView.findViewById(R.id.blog_image_bucket_item_name);
			holder.count = (TextView) convertView.findViewById(R.id.blog_image_bucket_item_count);
			convertView.setTag(holder);
		} else {
			holder = (Holder) convertView.getTag();
		}
		ImageBucket bucket = dataList.get(position);
		holder.name.setText(bucket.bucketName);
		// Shown as the count in parentheses, for example "(12)".
		holder.count.setText("(" + bucket.count + ")");
		if (bucket.imageList != null && bucket.imageList.size() > 0) {
			ImageItem item = bucket.imageList.get(0);
			// The tag must be set before displayBmp, because a cache hit invokes the callback
			// immediately, and the callback compares against this tag.
			holder.iv.setTag(item.imagePath);
			cache.displayBmp(holder.iv, item.thumbnailPath, item.imagePath, callback);
		} else {
			// Clearing the tag makes any pending callback for the row's old cover fail its equals
			// check, since equals(null) is false.
			holder.iv.setTag(null);
			holder.iv.setImageBitmap(null);
		}
		return convertView;
	}
}
