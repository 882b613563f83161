package com.taldavel.android.events.lib.model;

import java.io.Serializable;

/**
 * The answer to one question: id is the question id and value the answer as text (a number, a
 * choice id or free text). value stays null until the user answers.
 */
public class Answer implements Serializable {

	private static final long serialVersionUID = -2580651389512409434L;

	private int id;
	private String value;

	public Answer() {
	}

	public int getId() {
		return id;
	}

	public void setId(int id) {
		this.id = id;
	}

	public String getValue() {
		return value;
	}

	public void setValue(String value) {
		this.value = value;
	}

}
