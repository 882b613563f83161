package com.taldavel.android.events.lib.model;

import com.fasterxml.jackson.annotation.JsonProperty;

/**
 * A banner of the featured pager. Banners sort by location when the settings' banner sort key is
 * "location".
 */
public class BannerItem extends AbstractModel implements Comparable<BannerItem> {

	/**
	 * Boxed, so getTheme returns null when the banner has no theme.
	 */
	private Integer theme;
	private String url;
	private String title;
	private String description;
	private String image;
	/**
	 * Place of the banner in the pager. It has no getter, so it is bound through the annotation.
	 * Reads 0 when the JSON omits it.
	 */
	@JsonProperty("location")
	private int location;

	public BannerItem() {
	}

	public Integer getTheme() {
		return theme;
	}

	public String getUrl() {
		return url;
	}

	public String getTitle() {
		return title;
	}

	public String getDescription() {
		return description;
	}

	public String getImage() {
		return image;
	}

	/**
	 * Ascending location, e.g. 1 sorts before 2. Equal locations keep their order in a stable sort.
	 */
	@Override
	public int compareTo(BannerItem another) {
		return location < another.location ? -1 : (location == another.location ? 0 : 1);
	}

}
