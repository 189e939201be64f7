/*
 * Writes a 40x30 PNG to a temp file and asks ImageCacheLoader for it by path. The first request
 * returns null, and the bitmap arrives later through the callback. A second request for the same
 * path must then return a bitmap straight away.
 */
package com.misarel.cache;

import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;

import android.graphics.Bitmap;

import com.misarel.AppTestBase;

import java.io.File;
import java.io.FileOutputStream;

import org.junit.Test;

/** Local pictures picked for a form are decoded once and then served from memory. */
public class ImageCacheLoaderTest extends AppTestBase {
	@Test
	public void aDecodedPictureIsServedFromTheCacheNextTime() throws Exception {
		File file = File.createTempFile("pick", ".png");
		try (FileOutputStream out = new FileOutputStream(file)) {
			Bitmap.createBitmap(40, 30, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
		}
		Bitmap[] shown = new Bitmap[1];
		ImageCacheLoader.NativeImageCallBack callBack = (bmp, path) -> shown[0] = bmp;
		ImageCacheLoader loader = ImageCacheLoader.getInstance();
		assertNull(loader.loadNativeImage(file.getPath(), callBack, true));
		// waitFor idles the main looper on each pass, so a callback posted there gets to run.
		waitFor(() -> shown[0] != null);
		assertNotNull(loader.loadNativeImage(file.getPath(), callBack, false));
	}
}
