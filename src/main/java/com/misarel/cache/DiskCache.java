/*
 * Implements Volley's ImageCache on disk. Each URL maps to a file named by the hex of its
 * hashCode, inside an imagecache folder under java.io.tmpdir. getBitmap decodes that file if it
 * exists and returns null otherwise.
 */
package com.misarel.cache;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import com.android.volley.toolbox.ImageLoader;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

/**
 * Keeps bitmaps as PNG files in the process's temporary folder, one file per URL.
 */
public class DiskCache implements ImageLoader.ImageCache {
	private File mFolder = new File(System.getProperty("java.io.tmpdir"), "imagecache");

	@Override
	public Bitmap getBitmap(String url) {
		File file = new File(mFolder, Integer.toHexString(url.hashCode()));
		return file.exists() ? BitmapFactory.decodeFile(file.getPath()) : null;
	}

	@Override
	public void putBitmap(String url, Bitmap bmp) {
		// Creates the folder before each write; mkdirs does nothing when it already exists.
		mFolder.mkdirs();
		try {
			FileOutputStream out = new FileOutputStream(new File(mFolder, Integer.toHexString(url.hashCode())));
			bmp.compress(Bitmap.CompressFormat.PNG, 100, out);
			out.close();
		} catch (IOException e) {
			e.printStackTrace();
		}
	}
}
