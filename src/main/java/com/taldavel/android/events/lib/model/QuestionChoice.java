package com.taldavel.android.events.lib.model;

import java.io.Serializable;

/**
 * A choice of a single choice question. The answer stores the choice id.
 */
public class QuestionChoice implements Serializable {

	private static final long serialVersionUID = 1921866716151213542L;

	private int id;
	private String name;

	public QuestionChoice() {
	}

	public int getId() {
		return id;
	}

	public String getName() {
		return name;
	}

}
