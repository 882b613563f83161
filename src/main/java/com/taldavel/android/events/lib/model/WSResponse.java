package com.taldavel.android.events.lib.model;

import java.io.Serializable;

/**
 * The server's answer to a POST (rating, survey answers). message is shown to the user when it is
 * not empty.
 */
public class WSResponse implements Serializable {

	private static final long serialVersionUID = 5570139553524618214L;

	private String message;

	public WSResponse() {
	}

	public String getMessage() {
		return message;
	}

}
