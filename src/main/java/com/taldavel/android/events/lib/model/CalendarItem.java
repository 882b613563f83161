package com.taldavel.android.events.lib.model;

/**
 * An event of the catalogue calendar. Its theme is the "calendar_themes" dependency.
 */
public class CalendarItem extends AbstractModel {

	/**
	 * Kept as the raw string; callers hand it to Joda's DateTime.
	 */
	private String date;
	private String title;
	private String subtitle;
	private String description;
	private String url;
	private String image;

	public CalendarItem() {
	}

	public String getDate() {
		return date;
	}

	public String getTitle() {
		return title;
	}

	public String getSubtitle() {
		return subtitle;
	}

	public String getDescription() {
		return description;
	}

	public String getUrl() {
		return url;
	}

	public String getImage() {
		return image;
	}

}
