/*
 * Puts one of three event kinds (a calendar item, a conference or a banner) behind a shared set of
 * display getters. Each constructor sets one field, and each getter checks the calendar item
 * first, then the conference, then the banner, before falling back to a default. The date getters
 * parse getDate() with Joda DateTime and format it with a French-Canadian or English-Canadian
 * locale, chosen by the device language.
 */
package com.taldavel.android.events.lib.model;

import java.io.Serializable;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

import org.joda.time.DateTime;

public class CalendarEventWrap implements Serializable {

	private static final long serialVersionUID = -5988936803356047153L;
	private CalendarItem calendarItem;
	private Conference conferenceItem;
	private BannerItem bannerItem;

	public CalendarEventWrap(CalendarItem calendarItem) {
		this.calendarItem = calendarItem;
	}

	public CalendarEventWrap(Conference conferenceItem) { 
		this.conferenceItem = conferenceItem;
	}
	
	public CalendarEventWrap(BannerItem bannerItem)  {
		this.bannerItem = bannerItem;
	}

	public String getDate() {
		// A wrap that holds only a banner yields null here. Joda treats a null instant as now, so
		// getMonth and getDay then show the current date.
		return calendarItem != null ? calendarItem.getDate() : (conferenceItem != null ? conferenceItem.getDate() : null);
	}

	public Integer getTheme() {
		Integer integer;
		// A calendar item's theme is the id of its first "calendar_themes" dependency. Without
		// one, the conference theme or the banner theme is used, and -1 when no item is set.
		if (calendarItem != null && calendarItem.getDependency("calendar_themes") != null) {
			Theme t = (com.taldavel.android.events.lib.model.Theme) calendarItem.getDependency("calendar_themes");
			integer = t.getId();
		} else {
			integer = (conferenceItem != null ? Integer.valueOf(conferenceItem.getTheme()) : (bannerItem != null ? bannerItem.getTheme() : Integer.valueOf(-1)));
		}

		return integer;
	}

	public String getUrl() {
		return calendarItem != null ? calendarItem.getUrl() : (conferenceItem != null ? conferenceItem.getUrl() : (bannerItem != null ? bannerItem.getUrl() : ""));
	}

	public String getMonth() {
		String dateStr;
		// French devices report "fra" here and get the French month abbreviation. All other
		// languages get the English-Canadian one.
		if (Locale.getDefault().getISO3Language().equals("fra")) {
			SimpleDateFormat sdf = new SimpleDateFormat("MMM", Locale.CANADA_FRENCH);
			Date d = new DateTime(getDate()).toDate();
			dateStr = sdf.format(d);
		} else {
			SimpleDateFormat sdf = new SimpleDateFormat("MMM", Locale.CANADA);
			Date d = new DateTime(getDate()).toDate();
			dateStr = sdf.format(d);
		}

		return dateStr;
	}
	
	public String getFormattedDate() {
		// The pattern gives the full weekday name, the day without padding, the full month name
		// and the year, in the device locale.
		return new DateTime(getDate()).toString("EEEE d MMMM y", Locale.getDefault());
	}
	
	public String getDay() {
		String dateStr;
		if (Locale.getDefault().getISO3Language().equals("fra")) {
			// "dd" zero-pads, so day 5 formats as "05".
			SimpleDateFormat sdf = new SimpleDateFormat("dd", Locale.CANADA_FRENCH);
			Date d = new DateTime(getDate()).toDate();
			dateStr = sdf.format(d);
		} else {
			SimpleDateFormat sdf = new SimpleDateFormat("dd", Locale.CANADA);
			Date d = new DateTime(getDate()).toDate();
			dateStr = sdf.format(d);
		}
		return dateStr;
	}
	public String getTitle() {
		return calendarItem != null ? calendarItem.getTitle() : (conferenceItem != null ? conferenceItem.getName() : (bannerItem != null ? bannerItem.getTitle() : ""));

	}

	public String getDescription() {
		return calendarItem != null ? calendarItem.getDescription() : (conferenceItem != null ? conferenceItem.getDescription() : (bannerItem != null ? bannerItem.getDescription() : ""));
	}

	public String getBanner() {
		
		String image = null;
		
		if (calendarItem != null) 
		{	
			image = calendarItem.getImage();	
		}
		else if (conferenceItem != null)
		{
			if(conferenceItem.getImages() != null){
				for(Image img : conferenceItem.getImages()){
					// Takes the first image whose key is exactly "banner" or "Banner"; other
					// casings do not match. The result is null when no image matches.
					if(img.getKey().equals("banner") || img.getKey().equals("Banner")){
						
						image = img.getResource();
						break;
					}
				}
			}	
		}
		else if (bannerItem != null) 
		{	
			image = bannerItem.getImage();	
		}

		return image;
	}
	
	public CalendarItem getCalendarItem() {
		return calendarItem;
	}

	public void setCalendarItem(CalendarItem calendarItem) {
		this.calendarItem = calendarItem;
	}

	public Conference getConferenceItem() {
		return conferenceItem;
	}

	public void setConferenceItem(Conference conferenceItem) {
		this.conferenceItem = conferenceItem;
	}

	public BannerItem getBannerItem() {
		return bannerItem;
	}

	public void setBannerItem(BannerItem bannerItem) {
		this.bannerItem = bannerItem;
	}

}
