/*
 * Session of an event schedule read from JSON, with title, room, length, group and a parent link.
 * The start time is kept as its raw string and parsed by Joda DateTime on every call. Display
 * helpers format it using the device locale and the time zone from the AppCache config when one is
 * set. compareTo orders sessions by that same parsed instant.
 */
package com.taldavel.android.events.lib.model;

import android.content.Context;

import com.taldavel.android.events.lib.cache.AppCache;
import com.fasterxml.jackson.annotation.JsonProperty;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.Locale;
import java.util.TimeZone;

import org.joda.time.DateTime;

public class Session extends AbstractModel implements Comparable<Session> {
	
	private static final String TAG = AbstractModel.class.getSimpleName();
	
	private String title;
	private String description;
	private String subtitle;
	private boolean pause;
	private int group;
	/**
	 * An Integer, so getLength returns null until a value is set; the setter takes an int.
	 */
	private Integer length;
	private String room;
	
    /**
     * Raw start_time text parsed later by new DateTime(String), which expects ISO 8601. A null
     * value makes Joda use the current moment.
     */
    @JsonProperty("start_time")
    private String starttime;
    /**
     * Starts at -1, so getParent_session_id returns -1 rather than null when JSON gives no value.
     */
    private Integer parent_session_id = -1;
    @JsonProperty("is_selectable")
    private boolean selectable;
    
    /**
     * Without this, Jackson would derive the property name "thread" from isThread()/setThread; the
     * annotation keeps the JSON key isThread.
     */
    @JsonProperty
    private boolean isThread = false;

	public Session() {
	}

    public String getStarttime() {
        return starttime;
    }

    public void setStarttime(String starttime) {
        this.starttime = starttime;
    }

    public boolean isThread() {
		return isThread;
	}
	public void setThread(boolean isThread) {
		this.isThread = isThread;
	}
	public Integer getParent_session_id() {
		return parent_session_id;
	}
	public void setParent_session_id(int parent_session_id) {
		this.parent_session_id = parent_session_id;
	}
	public Integer getGroup() {
		return group;
	}
	public void setGroup(int group) {
		this.group = group;
	}
	public String getTitle() {
		return title;
	}
	public void setTitle(String title) {
		this.title = title;
	}
	public String getDescription() {
		return description;
	}
	public void setDescription(String description) {
		this.description = description;
	}
	public String getSubtitle() {
		return subtitle;
	}
	public void setSubtitle(String subtitle) {
		this.subtitle = subtitle;
	}
	public Integer getLength() {
		return length;
	}
	public void setLength(int length) {
		this.length = length;
	}
	public String getRoom() {
		return room;
	}
	public void setRoom(String room) {
		this.room = room;
	}
	public boolean isPause() {
		return pause;
	}
	public void setPause(boolean pause) {
		this.pause = pause;
	}
	
	/**
	 * The pattern depends on the default locale's language. For 14:05, French gives "14 h 05",
	 * Swedish gives "14:05", and every other language gives "02:05 PM" with a localized marker.
	 */
	public String getFormatedTime(Context context) {

		SimpleDateFormat tf;
		
		if (Locale.getDefault().getLanguage().equals("fr")) {
			 tf = new SimpleDateFormat("HH' h 'mm");
		} else if (Locale.getDefault().getLanguage().equals("sv")) {
			 tf = new SimpleDateFormat("HH:mm");
		} else {
			 tf = new SimpleDateFormat("hh:mm a");
		}

        // The config's zone is applied only when the config exists and its zone is non-empty;
        // otherwise the device zone is used. TimeZone.getTimeZone returns GMT for an id it does
        // not know.
        if(AppCache.getInstance().getConfig() != null) {
            String timeZone = AppCache.getInstance().getConfig().getTimeZone();
            if (timeZone != null && !timeZone.equals("")) {
                TimeZone tz = TimeZone.getTimeZone(timeZone);
                tf.setTimeZone(tz);
            }
        }
        // The Date is a zone-free instant, so the zone shown comes only from tf.
        Date d = new DateTime(starttime).toDate();

		return tf.format(d);
	}
	
	/**
	 * Returns the parsed instant with no config zone applied.
	 */
	public Date getDate()
	{
        Date d = new DateTime(starttime).toDate();

        return d;
	}

    /**
     * Expects AppCache to already hold a config, because getConfig() is dereferenced with no null
     * check.
     */
    public GregorianCalendar getGregorianCalendarDate()
    {
        String timeZone = AppCache.getInstance().getConfig().getTimeZone();
        // toGregorianCalendar starts in the DateTime's default zone. setTimeZone then changes
        // which zone the calendar fields read in, without moving the instant.
        GregorianCalendar d = new DateTime(starttime).toGregorianCalendar();
        if (timeZone != null && !timeZone.equals("")) {
            TimeZone tz = TimeZone.getTimeZone(timeZone);
            d.setTimeZone(tz);
        }
        return d;
    }

	/**
	 * The ISO3 comparison matches every French locale, not only Canadian French. Those take "dd
	 * MMM" with French month names, so the day comes first. Every other locale gets "MMM dd" in
	 * Canadian English, e.g. "Mar 05".
	 */
	public String getFormatedDayDate(Context context) {

		String dateStr = "";

        if(Locale.getDefault().getISO3Language().equals(Locale.CANADA_FRENCH.getISO3Language())){

            SimpleDateFormat sdf = new SimpleDateFormat("dd MMM", Locale.CANADA_FRENCH);
            if (AppCache.getInstance().getConfig() != null) {
                String timeZone = AppCache.getInstance().getConfig().getTimeZone();
                if (timeZone != null && !timeZone.equals("")) {
                    TimeZone tz = TimeZone.getTimeZone(timeZone);
                    sdf.setTimeZone(tz);
                }
            }
            Date d = new DateTime(starttime).toDate();
            dateStr = sdf.format(d);

		} else {

            SimpleDateFormat sdf = new SimpleDateFormat("MMM dd", Locale.CANADA);
            if (AppCache.getInstance().getConfig() != null) {
                String timeZone = AppCache.getInstance().getConfig().getTimeZone();
                if (timeZone != null && !timeZone.equals("")) {
                    TimeZone tz = TimeZone.getTimeZone(timeZone);
                    sdf.setTimeZone(tz);
                }
            }
            Date d = new DateTime(starttime).toDate();
            dateStr = sdf.format(d);
		}

		return dateStr;
	}

    /**
     * Parses both start strings and compares the instants, so a 09:00 session sorts before a 10:30
     * one on the same day. A null start on either side counts as the current moment.
     */
    @Override
    public int compareTo(Session s) {

        DateTime d1 = new DateTime(this.starttime);
        DateTime d2 = new DateTime(s.getStarttime());

        return d1.compareTo(d2);
    }

    public boolean isSelectable() {
        return selectable;
    }

    public void setSelectable(boolean selectable) {
        this.selectable = selectable;
    }
}
