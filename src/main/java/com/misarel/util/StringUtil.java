package com.misarel.util;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * String helpers.
 */
public class StringUtil {

	/**
	 * Past times within a day read as "刚刚", "5分钟前" or "3小时前"; older or future times as
	 * "yyyy-MM-dd HH:mm".
	 */
	public static String formatDateReadability(Date date) {
		long diff = System.currentTimeMillis() - date.getTime();
		if (diff >= 0) {
			if (diff < 60 * 1000L) {
				return "刚刚";
			}
			if (diff < 60 * 60 * 1000L) {
				return diff / (60 * 1000L) + "分钟前";
			}
			if (diff < 24 * 60 * 60 * 1000L) {
				return diff / (60 * 60 * 1000L) + "小时前";
			}
		}
		return new SimpleDateFormat("yyyy-MM-dd HH:mm", Locale.CHINA).format(date);
	}
}
