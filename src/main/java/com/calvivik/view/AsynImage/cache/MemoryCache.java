/*
 * Keeps decoded bitmaps in memory by string key and evicts the least recently used once their
 * total bytes pass the limit; a null key reads as a miss, and a put with a null key or bitmap is
 * ignored.
 */
package com.calvivik.view.AsynImage.cache;

import android.graphics.Bitmap;
import android.util.LruCache;

/**
 * 图片的内存缓存：按占用字节数淘汰，最多用可用内存的八分之一。
 */
public class MemoryCache {

	private final LruCache<String, Bitmap> cache;

	public MemoryCache() {
		int max = (int) Math.min(Integer.MAX_VALUE, Runtime.getRuntime().maxMemory() / 8);
		// The limit is in bytes. For example, a 256 MiB heap limit gives 32 MiB, and any result
		// under 1 MiB is raised to 1 MiB.
		cache = new LruCache<String, Bitmap>(Math.max(max, 1024 * 1024)) {
			@Override
			protected int sizeOf(String key, Bitmap value) {
				return value.getRowBytes() * value.getHeight();
			}
		};
	}

	public Bitmap get(String key) {
		return key == null ? null : cache.get(key);
	}

	public void put(String key, Bitmap bitmap) {
		if (key != null && bitmap != null) {
			cache.put(key, bitmap);
		}
	}

	public void remove(String key) {
		if (key != null) {
			cache.remove(key);
		}
	}

	public void clear() {
		cache.evictAll();
	}
}
