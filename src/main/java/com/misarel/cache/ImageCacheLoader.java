/*
 * Loads local image files as downsampled bitmaps and hands back a cached copy at once when one
 * exists. On a miss, and only when the caller asks to wait, a pool of three worker threads decodes
 * the file, stores the bitmap in the shared memory cache under its path and posts it through a
 * Handler to the caller's NativeImageCallBack. Callbacks are held through weak references, so one
 * that is collected before decoding ends gets nothing. A second private route asks Universal Image
 * Loader for the same file and reports back through the same callback.
 */
package com.misarel.cache;

import android.annotation.SuppressLint;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.View;

import com.android.volley.toolbox.ImageLoader;
import com.nostra13.universalimageloader.core.assist.ImageSize;
import com.nostra13.universalimageloader.core.listener.SimpleImageLoadingListener;

import java.lang.ref.Reference;
import java.lang.ref.WeakReference;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class ImageCacheLoader {
	/**
	 * Created eagerly when the class loads, so every caller shares one memory cache and one thread
	 * pool.
	 */
	private static ImageCacheLoader mInstance = new ImageCacheLoader(); 
	private ImageLoader.ImageCache 	mMemoryCache = null;
    /**
     * At most three files decode at once; further tasks wait in the pool's queue.
     */
    private ExecutorService 		mImageThreadPool = Executors.newFixedThreadPool(3);
    
    public static interface NativeImageCallBack {
   	 	void onImageLoader(Bitmap bmp, String path);
    }
	public static ImageCacheLoader getInstance() {
		return mInstance;
	}
	
	private ImageCacheLoader() {
		mMemoryCache = new MemoryCache();
	}
	/**
	 * Returns the cached bitmap or null. A null with bWaiting set queues a decode whose result
	 * arrives later through the callback. Each call that misses queues its own task, even for a
	 * path already being decoded.
	 */
	public Bitmap loadNativeImage(String path, NativeImageCallBack mImageCallBack, boolean bWaiting) {
		Bitmap bitmap = mMemoryCache.getBitmap(path);
		if (null == bitmap && bWaiting) {
			mImageThreadPool.execute(new ImageRunnable<NativeImageCallBack>(path, mImageCallBack));
		}		
		return bitmap;
	}
	@SuppressLint("HandlerLeak")
	private class ImageRunnable<T> implements Runnable
	{
		private String 				mPath = null;
		private Reference<T> 		mCallBackRef = null;
		
		/**
		 * Built without an explicit Looper, so it binds to the thread that constructs the
		 * ImageRunnable, which is the thread calling loadNativeImage; that thread needs a Looper,
		 * and the callback runs on it.
		 */
		private final Handler mHandler = new Handler() 
        {
	        @Override
	        public void handleMessage(Message msg) 
	        {
	            super.handleMessage(msg);
	            if (msg.obj instanceof Bitmap)
	            {
	            	 Bitmap bitmap = (Bitmap)msg.obj;
	            	 setImageBitmap(bitmap);
	            }
	        }
        };
		
		public ImageRunnable (String path, T imageObject) {
			mPath = path;
			// A weak reference keeps a queued task from holding the callback's owner alive.
			mCallBackRef = new WeakReference<T>(imageObject);			
		}
		private void setImageBitmap(Bitmap bmp) {
			if (null == bmp) {
				return;
			}
			// Yields null once the callback is collected, and instanceof is false for null, so no
			// call is made.
			T imageObject = mCallBackRef.get();
        	if (imageObject instanceof NativeImageCallBack) {
        		NativeImageCallBack mImageCallBack = (NativeImageCallBack)imageObject;
        		if (null != mImageCallBack) {
        			mImageCallBack.onImageLoader(bmp, mPath);
        		}
        	}
		}
		@Override
		public void run() {
			try {
				// Decoding runs on the worker thread, never on the caller's thread.
				Bitmap bmp = decodeThumbBitmapFromFile(mPath, 800, 800);
	        	if (null != bmp) {
	        		// The bitmap is cached before it is posted, so a later loadNativeImage for the
	        		// same path returns it directly.
	        		mMemoryCache.putBitmap(mPath, bmp);
	        		Message msg = mHandler.obtainMessage();
	        		msg.obj = bmp;
	        		mHandler.sendMessage(msg);
	        	}
			} catch (Exception ex) {
	            // Any failure is only logged: nothing is cached and no callback fires.
	            ex.printStackTrace();
	        }
		
		}
	}
	private void onLoadBitmapEvent(final String imageUri, NativeImageCallBack mImageCallBack) {
		// Universal Image Loader takes a URI, so the bare file path is prefixed with the file
		// scheme.
		String uri = "file://" + imageUri;
		final Reference<NativeImageCallBack> mCallBackRef = new WeakReference<NativeImageCallBack>(mImageCallBack);
		ImageSize targetSize = new ImageSize(800, 800);
		com.nostra13.universalimageloader.core.ImageLoader.getInstance().loadImage(uri, targetSize, new SimpleImageLoadingListener() {
			@Override
			public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
				if (null == loadedImage) {
					return;
				}
				Object imageObject = mCallBackRef.get();
	        	if (imageObject instanceof NativeImageCallBack) {
	        		NativeImageCallBack mImageCallBack = (NativeImageCallBack)imageObject;
	        		if (null != mImageCallBack) {
	        			mImageCallBack.onImageLoader(loadedImage, imageUri);
	        		}
	        	}
			}
		});
	}	
	private Bitmap decodeThumbBitmapFromFile(String pathName, int reqWidth,
			int reqHeight) {
		BitmapFactory.Options options = new BitmapFactory.Options();
		// This first pass only fills outWidth and outHeight and allocates no pixels.
		options.inJustDecodeBounds = true;
		BitmapFactory.decodeFile(pathName, options);
		int n = options.outWidth * options.outHeight;
		// Images above 25,000,000 pixels are refused; for example, 6000 x 5000 gives 30,000,000
		// and returns null.
		if (n > 25000000) {
			Log.e("Error", pathName + " is too big !");
			return null;
		}
		// The sample size must be set before the second pass turns off bounds-only mode and does
		// the real decode.
		options.inSampleSize = computeScale(options, reqWidth, reqHeight);
		options.inJustDecodeBounds = false;
		return BitmapFactory.decodeFile(pathName, options);
	}
	/**
	 * Example: a 3000 x 2000 image with reqWidth 800 gives ratios round(3.75) = 4 and round(2.5) =
	 * 3, and the smaller value, 3, is returned. An image with neither side above 800 keeps 1.
	 */
	private int computeScale(BitmapFactory.Options options, int reqWidth,
			int reqHeight) {
		int inSampleSize = 1;
		// A zero width returns 1 before any division can happen.
		if (reqWidth == 0 || reqWidth == 0) {
			return inSampleSize;
		}
		final int width = options.outWidth;
		final int height = options.outHeight;
		if (width > reqWidth || height > reqWidth) {
			// Calculate ratios of height and width to the requested width
			final int widthRatio = Math.round((float) width
					/ (float) reqWidth);
			final int heightRatio = Math.round((float) height
					/ (float) reqWidth);

			// Choose the smallest ratio as inSampleSize value
			inSampleSize = widthRatio < heightRatio ? widthRatio : heightRatio;
		}
		return inSampleSize;
	}
}
