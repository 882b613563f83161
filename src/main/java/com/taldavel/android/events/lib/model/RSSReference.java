package com.taldavel.android.events.lib.model;

/**
 * An RSS feed of the conference: its id is matched against the module's reference and url is the
 * feed address.
 */
public class RSSReference extends AbstractModel {

	private String url;

	public RSSReference() {
	}

	public String getUrl() {
		return url;
	}

}
