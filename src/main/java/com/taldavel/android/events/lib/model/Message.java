package com.taldavel.android.events.lib.model;

import java.io.Serializable;

/**
 * An RSS entry handed to the detail screen under the "msg" key: its title and description.
 */
public class Message implements Serializable {

	private static final long serialVersionUID = -3950613217036489592L;

	private String title;
	private String description;

	public Message() {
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

}
