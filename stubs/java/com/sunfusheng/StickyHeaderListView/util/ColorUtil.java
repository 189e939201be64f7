// Small stand-in for the StickyHeaderListView library, written for this project from its callers.
package com.sunfusheng.StickyHeaderListView.util;

import android.animation.ArgbEvaluator;
import android.content.Context;

public class ColorUtil {

	/** The colour at fraction (0 to 1) between two colour resources. */
	public static int getNewColorByStartEndColor(Context context, float fraction, int startValue, int endValue) {
		int start = context.getResources().getColor(startValue);
		int end = context.getResources().getColor(endValue);
		return (Integer) new ArgbEvaluator().evaluate(fraction, start, end);
	}
}
