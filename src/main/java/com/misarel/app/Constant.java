package com.misarel.app;

import android.os.Environment;

public class Constant {
	/** Folder on external storage that downloaded APK files are kept in, ending in "/". */
	public static final String SD_APK_PATH = Environment.getExternalStorageDirectory().getPath() + "/unitedonline/";
}
