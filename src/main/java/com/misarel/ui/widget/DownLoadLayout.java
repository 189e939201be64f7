/*
 * Shows a download-progress notification built on the layout_download RemoteViews and reposts it
 * under one fixed id, so each notify replaces the last. The constructor posts it as ongoing.
 * update(int) writes the percentage and progress bar, and at 100 or more it makes the notification
 * dismissible with a tap that opens the installer for parent_ad.apk under SD_APK_PATH.
 * update(String, boolean) changes only the status text. installAPK removes the notification and
 * launches the package installer directly.
 */
package com.misarel.ui.widget;

import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.support.v4.app.NotificationCompat;
import android.widget.RemoteViews;

import com.torrelin.unitedonline.R;
import com.misarel.app.Constant;
import com.misarel.util.AppUtil;

import java.io.File;

public class DownLoadLayout {
	private Context context;
	private RemoteViews remoteViews;
	private NotificationCompat.Builder builder;
	private NotificationManager mNotificationManager;
	private static final int NOTIFY_CODE = 100001;
	
	public DownLoadLayout(Context context) {
		super();
		this.context = context;
		this.builder = new NotificationCompat.Builder(this.context);

		remoteViews = new RemoteViews(context.getPackageName(), R.layout.layout_download);
		builder.setContent(remoteViews);
		builder.setAutoCancel(true);
		
		builder.setOngoing(true);
		// The content intent starts as a broadcast of an empty Intent and is replaced by the
		// install intent once update sees the download finish.
		PendingIntent pd = PendingIntent.getBroadcast(context, 0,
				new Intent(), PendingIntent.FLAG_UPDATE_CURRENT);
		builder.setContentIntent(pd);
		mNotificationManager = (NotificationManager) context
				.getSystemService(Context.NOTIFICATION_SERVICE);
		mNotificationManager.notify(NOTIFY_CODE, builder.build());
	}

	public void update(int progressInPc) {
		// Above 99 means finished, for example 100. If getInstallIntent returns null, the method
		// returns before re-notifying, so the new text and progress appear only on a later notify.
		if (progressInPc > 99) {
			builder.setOngoing(false);
			remoteViews.setTextViewText(R.id.download_state_text_id, "下载家长版完毕，请点击安装");
			Intent i = AppUtil.getInstallIntent(Constant.SD_APK_PATH.concat("parent_ad.apk"));
			if(i==null){
				return;
			}
			
			PendingIntent pd = PendingIntent.getActivity(context, 0, i,
			     PendingIntent.FLAG_UPDATE_CURRENT);
			   builder.setContentIntent(pd);
		}
		remoteViews.setTextViewText(R.id.download_state_digit,
				String.format("%d%%", progressInPc));
		remoteViews.setProgressBar(R.id.download_state_progress, 100,
				progressInPc, false);
		mNotificationManager.notify(NOTIFY_CODE, builder.build());
	}
	
	public void update(String info, boolean cancel) {
		if (cancel) {
			builder.setOngoing(false);
		}
		remoteViews.setTextViewText(R.id.download_state_text_id, info);
		mNotificationManager.notify(NOTIFY_CODE, builder.build());
	}

	public void installAPK() {
		mNotificationManager.cancel(NOTIFY_CODE);

		Intent intent = new Intent(Intent.ACTION_VIEW);
		// NEW_TASK is needed because the stored context need not be an Activity.
		intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
      intent.setDataAndType(Uri.fromFile(new File(Constant.SD_APK_PATH.concat("parent_ad.apk"))),
			"application/vnd.android.package-archive");

		context.startActivity(intent);
	}
}
