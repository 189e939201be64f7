package com.misarel.app;

import android.app.Application;
import android.content.Intent;
import android.support.v4.content.LocalBroadcastManager;

import com.misarel.ui.main.OnUniteClickListener;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;

/**
 * Sets up the image loader and the LocalService at start, then tells the screens that wait for it
 * by the local broadcast with CALLBACK_TYPE 0.
 */
public class LocalApplication extends Application {
	private LocalService mLocalService = null;

	@Override
	public void onCreate() {
		super.onCreate();
		ImageLoader.getInstance().init(ImageLoaderConfiguration.createDefault(this));
		mLocalService = new LocalService(this);

		Intent intent = new Intent("com.misarel.action.LOCAL_CALLBACK");
		intent.putExtra("CALLBACK_TYPE", OnUniteClickListener.EVENT_SERVICE_INITED);
		LocalBroadcastManager.getInstance(this).sendBroadcast(intent);
	}

	public LocalService getLocalService() {
		return mLocalService;
	}
}
