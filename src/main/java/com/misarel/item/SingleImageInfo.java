/*
 * Pairs an image path with an optional decoded Bitmap, starting empty and null.
 */
package com.misarel.item;

import android.graphics.Bitmap;

public class SingleImageInfo {
	public String mImagePath = "";
	public Bitmap  mBitmap = null;
	
	public SingleImageInfo() {
		this.mImagePath = "";
		this.mBitmap = null;
	}
}
