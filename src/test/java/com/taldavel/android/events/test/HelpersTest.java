/*
 * Calls the date, bitmap and letter-spacing view helpers directly, with no screen involved, and
 * checks their results on hand-built inputs.
 */
package com.taldavel.android.events.test;

import static org.junit.Assert.assertEquals;

import android.graphics.Bitmap;

import com.taldavel.commonlibs.BitmapExtKtKt;
import com.taldavel.dates.DateExtKt;
import com.taldavel.dates.Duration;
import com.taldavel.views.LetterSpacingTextView;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import java.util.Calendar;
import java.util.GregorianCalendar;

/**
 * The Kotlin helpers for dates, bitmaps and text views, which no screen of the app uses yet.
 */
public class HelpersTest extends EventsAppTest {

    @Test
    public void yearsAreCountedFromTheEarlierDateWhicheverComesFirst() {
        Calendar earlier = new GregorianCalendar(2000, Calendar.JANUARY, 10);
        Calendar later = new GregorianCalendar(2020, Calendar.JUNE, 15);
        // The count is the same in either argument order, and only whole years count: when the
        // later date's month and day fall before the earlier one's, the count drops by one, from
        // 20 to 19.
        assertEquals(20, DateExtKt.yearsBetween(later, earlier));
        assertEquals(20, DateExtKt.yearsBetween(earlier, later));
        assertEquals(19, DateExtKt.yearsBetween(new GregorianCalendar(2000, Calendar.JUNE, 15),
                new GregorianCalendar(2020, Calendar.JANUARY, 10)));
    }

    @Test
    public void aMonthLongDurationMovesTheDateByAMonth() {
        Calendar start = new GregorianCalendar(2027, Calendar.JANUARY, 1);
        // 30 * 24 * 60 * 60 * 1000 = 2,592,000,000 ms, above the int maximum of 2,147,483,647, so
        // the first factor is a long to keep the product from overflowing.
        Duration thirtyDays = new Duration(30L * 24 * 60 * 60 * 1000);
        assertEquals(new GregorianCalendar(2027, Calendar.JANUARY, 31).getTimeInMillis(),
                DateExtKt.plus(start, thirtyDays).getTimeInMillis());
        // Subtracting the same duration crosses both a month and a year boundary.
        assertEquals(new GregorianCalendar(2026, Calendar.DECEMBER, 2).getTimeInMillis(),
                DateExtKt.minus(start, thirtyDays).getTimeInMillis());
    }

    @Test
    public void aQuarterTurnBackwardsSwapsTheBitmapsSides() {
        // A quarter turn swaps the sides, so 200 x 100 becomes 100 x 200.
        Bitmap rotated = BitmapExtKtKt.rotate(Bitmap.createBitmap(200, 100, Bitmap.Config.ARGB_8888), -90f);
        assertEquals(100, rotated.getWidth());
        assertEquals(200, rotated.getHeight());
    }

    @Test
    public void aLetterSpacedTextFromItsLayoutKeepsItsText() {
        LetterSpacingTextView view = new LetterSpacingTextView(RuntimeEnvironment.getApplication(),
                Robolectric.buildAttributeSet().addAttribute(android.R.attr.text, "abc").build());
        assertEquals("abc", view.getText().toString());
        // Three letters with a space between each pair give 3 + 2 = 5 characters, while getText
        // still returns the three letters.
        assertEquals(5, view.length()); // shown with a space between letters
    }
}
