package com.taldavel.android.events.lib.model;

import java.io.Serializable;

/**
 * A contact line of an About page. contact_type says what value holds ("phone", "email"...), and
 * title labels it.
 */
public class AboutContact implements Serializable {

	private String contact_type;
	private String value;
	private String title;

	public AboutContact() {
	}

	public String getContact_type() {
		return contact_type;
	}

	public String getValue() {
		return value;
	}

	public String getTitle() {
		return title;
	}

}
