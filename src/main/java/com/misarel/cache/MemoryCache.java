package com.misarel.cache;

import android.graphics.Bitmap;
import android.util.LruCache;

import com.android.volley.toolbox.ImageLoader;

/**
 * Bitmap cache in memory, using up to an eighth of the heap and dropping the least recently used.
 */
public class MemoryCache implements ImageLoader.ImageCache {
	private LruCache<String, Bitmap> mCache = null;

	public MemoryCache() {
		int maxKb = (int) (Runtime.getRuntime().maxMemory() / 1024 / 8);
		mCache = new LruCache<String, Bitmap>(maxKb) {
			@Override
			protected int sizeOf(String key, Bitmap bmp) {
				return bmp.getByteCount() / 1024;
			}
		};
	}

	@Override
	public Bitmap getBitmap(String url) {
		return mCache.get(url);
	}

	@Override
	public void putBitmap(String url, Bitmap bmp) {
		mCache.put(url, bmp);
	}
}
