package com.taldavel.android.events.lib.model;

import java.io.Serializable;

/**
 * The header of an About page. image is a URL, or "appIcon" for the application icon.
 */
public class AboutHeader implements Serializable {

	private String image;
	private String title;
	private String subtitle;

	public AboutHeader() {
	}

	public String getImage() {
		return image;
	}

	public String getTitle() {
		return title;
	}

	public String getSubtitle() {
		return subtitle;
	}

}
