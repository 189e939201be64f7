/*
 * Puts two image caches behind Volley's ImageCache interface: a lookup tries the memory cache
 * first and falls back to the disk cache only on a miss, and every put writes the same bitmap to
 * both.
 */
package com.misarel.cache;

import android.graphics.Bitmap;

import com.android.volley.toolbox.ImageLoader;

public class DoubleCache implements ImageLoader.ImageCache {
	private ImageLoader.ImageCache mMemoryCache = null;
	private ImageLoader.ImageCache mDiskCache = null;

	public DoubleCache(){
		mMemoryCache = new MemoryCache();
		mDiskCache = new DiskCache();
	}

	@Override
	public Bitmap getBitmap(String url) {
		Bitmap bmp = mMemoryCache.getBitmap(url);
		if (null == bmp) {
			bmp = mDiskCache.getBitmap(url);
		}
		return bmp;
	}

	@Override
	public void putBitmap(String url, Bitmap bmp) {
		mMemoryCache.putBitmap(url, bmp);
		mDiskCache.putBitmap(url, bmp);
	}

}
