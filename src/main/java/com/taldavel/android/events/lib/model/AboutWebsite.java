/*
 * Serializable value with a link's address and label; it has no setters, so it can only be read.
 */
package com.taldavel.android.events.lib.model;

import java.io.Serializable;

/**
 * A link of an About page.
 */
public class AboutWebsite implements Serializable {

	private String url;
	private String title;

	/**
	 * Leaves both fields null; only reflection or deserialization can set them.
	 */
	public AboutWebsite() {
	}

	public String getUrl() {
		return url;
	}

	public String getTitle() {
		return title;
	}

}
