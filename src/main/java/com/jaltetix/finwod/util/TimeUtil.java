/*
 * Formats epoch-second timestamps for display: relative Chinese phrases for recent times,
 * month-day hour:minute otherwise.
 */
package com.jaltetix.finwod.util;

import java.text.SimpleDateFormat;
import java.util.Date;

public class TimeUtil {

	public static String converTime(long timestamp) {
		long currentSeconds = System.currentTimeMillis() / 1000;
		// Gap in seconds; a future timestamp gives a negative gap and falls through to "刚刚".
		// Example: a gap of 7200 gives 7200/3600 = 2 hours.
		long timeGap = currentSeconds - timestamp;
		String timeStr = null;
		if (timeGap > 2 * 24 * 60 * 60) {
			timeStr = getTime(timestamp);
		} else if (timeGap > 24 * 60 * 60)
		{
			timeStr = timeGap / (24 * 60 * 60) + "天前";
		} else if (timeGap > 60 * 60)
		{
			timeStr = timeGap / (60 * 60) + "小时前";
		} else if (timeGap > 60)
		{
			timeStr = timeGap / 60 + "分钟前";
		} else {
			timeStr = "刚刚";
		}

		return timeStr;
	}

	public static String getTime(long timestamp) {
		SimpleDateFormat sdf = new SimpleDateFormat("MM-dd HH:mm");

		long time = timestamp * 1000;
		Date d1 = new Date(time);
		return sdf.format(d1);
	}

	public static String getCurrentTime() {
		SimpleDateFormat sdf = new SimpleDateFormat("MM-dd HH:mm");
		Date d1 = new Date(System.currentTimeMillis());
		return sdf.format(d1);
	}
}
