// Small stand-in for the StickyHeaderListView library, written for this project from its callers.
package com.sunfusheng.StickyHeaderListView.util;

import android.app.Activity;
import android.content.Context;

public class DensityUtil {

	public static int getWindowHeight(Activity activity) {
		return activity.getResources().getDisplayMetrics().heightPixels;
	}

	public static int dip2px(Context context, float dpValue) {
		return (int) (dpValue * context.getResources().getDisplayMetrics().density + 0.5f);
	}

	public static int px2dip(Context context, float pxValue) {
		return (int) (pxValue / context.getResources().getDisplayMetrics().density + 0.5f);
	}
}
