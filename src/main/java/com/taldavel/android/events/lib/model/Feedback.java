package com.taldavel.android.events.lib.model;

import java.io.Serializable;

/**
 * Where and how the feedback e-mail is written: recipient address, subject and prefilled body.
 */
public class Feedback implements Serializable {

	private static final long serialVersionUID = 3177474962718364125L;

	private String address;
	private String subject;
	private String message;

	public Feedback() {
	}

	public String getAddress() {
		return address;
	}

	public String getSubject() {
		return subject;
	}

	public String getMessage() {
		return message;
	}

}
