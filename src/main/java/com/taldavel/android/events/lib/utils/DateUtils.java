/*
 * Formats dates in the configured event time zone and parses date strings through Joda-Time.
 */
package com.taldavel.android.events.lib.utils;

import com.taldavel.android.events.lib.cache.AppCache;

import java.text.DateFormat;
import java.util.Date;
import java.util.TimeZone;

import org.joda.time.DateTime;

public class DateUtils {

	public static String getFormatedTime(Date date) {

		// Uses the default locale's MEDIUM date and MEDIUM time styles. Only the time zone is
		// overridden.
		DateFormat tf = DateFormat.getDateTimeInstance(DateFormat.MEDIUM,
				DateFormat.MEDIUM);

		// With no config, or with an empty or null time-zone string, the device's default zone
		// stays in effect. TimeZone.getTimeZone returns GMT for an unrecognized ID.
		if (AppCache.getInstance().getConfig() != null) {
			String timeZone = AppCache.getInstance().getConfig().getTimeZone();

			if (timeZone != null && !timeZone.equals("")) {
				TimeZone tz = TimeZone.getTimeZone(timeZone);

				tf.setTimeZone(tz);
			}
		}
		
		String dateStr = tf.format(date);
		return dateStr;
	}
	
	public static String getFormattedDate(Date date) {
		// Uses the date-only default style. The same time-zone override as getFormatedTime
		// applies.
		DateFormat tf = DateFormat.getDateInstance();

		if (AppCache.getInstance().getConfig() != null) {
			String timeZone = AppCache.getInstance().getConfig().getTimeZone();

			if (timeZone != null && !timeZone.equals("")) {
				TimeZone tz = TimeZone.getTimeZone(timeZone);

				tf.setTimeZone(tz);
			}
		}
		
		String dateStr = tf.format(date);
		return dateStr;
	}

	public static Date getDateFromString(String sDate) {
		// Joda parses ISO-8601 text such as "2015-03-02T10:00:00Z". Text it cannot parse throws
		// IllegalArgumentException.
		Date d = new DateTime(sDate).toDate();
		
		return d;
	}
}
