package com.taldavel.android.events.lib.model;

import java.util.ArrayList;

/**
 * A conference listed in the catalogue calendar. theme is the id of a "calendar_themes" theme, and
 * the banner is the image whose key is "banner".
 */
public class Conference extends AbstractModel {

	/**
	 * Kept as the raw string; callers hand it to Joda's DateTime.
	 */
	private String date;
	private int theme;
	private String url;
	private String name;
	private String description;
	/**
	 * No default list, so getImages is null when the JSON omits images.
	 */
	private ArrayList<Image> images;

	public Conference() {
	}

	public String getDate() {
		return date;
	}

	public int getTheme() {
		return theme;
	}

	public String getUrl() {
		return url;
	}

	public String getName() {
		return name;
	}

	public String getDescription() {
		return description;
	}

	public ArrayList<Image> getImages() {
		return images;
	}

}
