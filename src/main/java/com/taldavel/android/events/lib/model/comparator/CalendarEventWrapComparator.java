/*
 * Orders calendar event wraps by date, newest first or oldest first, depending on the mode passed
 * to the constructor; a pair with a missing date, or a mode matching neither constant, compares as
 * equal.
 */
package com.taldavel.android.events.lib.model.comparator;

import com.taldavel.android.events.lib.model.CalendarEventWrap;

import java.util.Comparator;
import java.util.Date;

import org.joda.time.DateTime;

public class CalendarEventWrapComparator implements Comparator<CalendarEventWrap> {
	
	public static int TYPE_MOST_RECENT_TOP = 0;
	public static int TYPE_MOST_RECENT_BOTTOM = 1;
	
	private int type = TYPE_MOST_RECENT_TOP;

	public CalendarEventWrapComparator(int type) {
		this.type = type;
	}

	@Override
	public int compare(CalendarEventWrap lhs, CalendarEventWrap rhs) {
		if (lhs.getDate() != null && rhs.getDate() != null) {
			Date dt1 = new DateTime(lhs.getDate()).toDate();
			Date dt2 = new DateTime(rhs.getDate()).toDate();
			if (type == TYPE_MOST_RECENT_TOP) {
				// The operands are swapped so that a later date yields a negative result and sorts
				// above an earlier one.
				return dt2.compareTo(dt1);
			} else if (type == TYPE_MOST_RECENT_BOTTOM) {
				return dt1.compareTo(dt2);
			}
		}
		return 0;
	}

}
