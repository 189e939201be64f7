/*
 * Passes an error-level message to Android's Log under the given tag.
 */
package com.misarel.util;

import android.util.Log;

/**
 * Log shortcuts.
 */
public class LogUtil {

	public static void e(String tag, String msg) {
		Log.e(tag, msg);
	}
}
