/*
 * Formats dates as display strings or numbers, parses server timestamps, and uses those parses to
 * tell whether an auction has started or ended and how far away its next boundary is. Each method
 * builds its own formatter, so no state is shared. Formatting uses the device's default time zone.
 * Parsing takes the offset written in the input.
 */
package com.taldavel.android.auctions.utils;

import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.TimeZone;

public class DateUtils {
    public static String getDisplayDate(Date date){
        DateFormat tf = DateFormat.getDateInstance();
        TimeZone tz = TimeZone.getTimeZone("UTC");
        tf.setTimeZone(tz);
        if(date == null)
            date = new Date();
        // A null date means the current moment. The default locale and time zone apply here, so
        // the month name is spelled out in the device's language.
        SimpleDateFormat dateFormatter = new SimpleDateFormat("dd MMMM yyyy, HH:mm");
        return dateFormatter.format(date);
    }

    public static String getFormattedDate(Date date){
        DateFormat tf = DateFormat.getDateInstance();
        TimeZone tz = TimeZone.getTimeZone("UTC");
        tf.setTimeZone(tz);
        if(date == null)
            date = new Date();
        SimpleDateFormat dateFormatter = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        dateFormatter.setTimeZone(TimeZone.getDefault());
        return dateFormatter.format(date);
    }

    public static long getISO8601Date(Date date){
        DateFormat tf = DateFormat.getDateInstance();
        TimeZone tz = TimeZone.getTimeZone("UTC");
        tf.setTimeZone(tz);
        if(date == null)
            date = new Date();
        SimpleDateFormat dateFormatter = new SimpleDateFormat("yyyyMMdd");
        dateFormatter.setTimeZone(TimeZone.getDefault());
        // The eight digits of yyyyMMdd read as year*10000 + month*100 + day, so a later day always
        // gives a larger number.
        return Long.valueOf(dateFormatter.format(date));
    }

    public static Date parseDate(String dateString) {
        // Input must carry milliseconds and a trailing zone offset. A string that doesn't match
        // fails to parse, and the method returns null after printing the stack trace.
        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSSZZZZ");
        sdf.setTimeZone(TimeZone.getTimeZone("UTC"));
        Date date = null;
        try {
            date = sdf.parse(dateString);
        } catch (ParseException e) {
            e.printStackTrace();
        }
        return date;
    }

    public static long getDateSeconds(){
        Calendar calendar = Calendar.getInstance(TimeZone.getTimeZone("UTC"));
        System.out.println("UTC "+ calendar.getTime());
        // Integer division truncates, so 1999 ms counts as 1 second.
        return calendar.getTimeInMillis()/1000;
    }

    public static long todayMidnightDate() {
        // Returns today's yyyyMMdd number in the default zone, not a timestamp in milliseconds.
        return getISO8601Date(new Date());
    }

    public static boolean isAuctionStarted(String start) {
        Date startDate = DateUtils.parseDate(start);
        Calendar calendar = Calendar.getInstance(TimeZone.getTimeZone("UTC"));
        // Epoch millis don't depend on the calendar's zone. The comparison is strict, so a start
        // equal to now counts as not started. The start string must parse, because a null date
        // can't be compared.
        return calendar.getTime().getTime() > startDate.getTime();
    }

    public static boolean isAuctionEnded(String end) {
        Date endDate = DateUtils.parseDate(end);
        Calendar calendar = Calendar.getInstance(TimeZone.getTimeZone("UTC"));
        return calendar.getTime().getTime() > endDate.getTime();
    }

    public static long getTimeDifference(String start, String end) {
        long difference;
        Date startDate = DateUtils.parseDate(start);
        Date endDate = DateUtils.parseDate(end);
        Calendar calendar = Calendar.getInstance(TimeZone.getTimeZone("UTC"));
        // Once started, this is the time left until the end. If the end is 90 s ahead it gives
        // 90000. If the end was 30 s ago it gives -30000, which Math.abs turns into 30000.
        if(isAuctionStarted(start)){
            difference = endDate.getTime() - calendar.getTime().getTime();
        }
        //auction has already ended
        else if(isAuctionEnded(end)) {
            //calculate for how long auction has been over
            difference = calendar.getTime().getTime() - endDate.getTime();
        }
        else{
            // Not started yet, so this is the time left until the start.
            difference = startDate.getTime() - calendar.getTime().getTime();
        }
        return Math.abs(difference);
    }
}
