package com.misarel.util;

import android.content.Intent;
import android.net.Uri;

import java.io.File;

/**
 * App helpers.
 */
public class AppUtil {

	/**
	 * Intent that opens the installer for the APK at path, or null when the file is missing.
	 */
	public static Intent getInstallIntent(String path) {
		File file = new File(path);
		if (!file.exists()) {
			return null;
		}
		Intent intent = new Intent(Intent.ACTION_VIEW);
		intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		intent.setDataAndType(Uri.fromFile(file), "application/vnd.android.package-archive");
		return intent;
	}
}
