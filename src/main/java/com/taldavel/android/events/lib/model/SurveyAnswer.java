/*
 * Serializable record of one user's survey answers, tied to a device id. It holds the answered
 * questions and whether the survey was submitted.
 */
package com.taldavel.android.events.lib.model;

import com.fasterxml.jackson.annotation.JsonProperty;

import java.io.Serializable;
import java.util.ArrayList;

public class SurveyAnswer implements Serializable {

	private static final long serialVersionUID = 1566627553934214518L;
	/**
	 * Read from and written to the JSON key device_id.
	 */
	@JsonProperty("device_id")
	private String userIdentifier;
	/**
	 * Starts as an empty list, so getQuestions gives null only after setQuestions(null). The
	 * getter returns this list itself, so adding to the result changes this object.
	 */
	private ArrayList<Answer> questions = new ArrayList<Answer>();
	/**
	 * Defaults to false. Jackson maps it through isSubmitted/setSubmitted under the name
	 * "submitted".
	 */
	private boolean isSubmitted = false;

	public SurveyAnswer() {

	}

	public String getUserIdentifier() {
		return userIdentifier;
	}

	public void setUserIdentifier(String userIdentifier) {
		this.userIdentifier = userIdentifier;
	}

	public ArrayList<Answer> getQuestions() {
		return questions;
	}

	public void setQuestions(ArrayList<Answer> questions) {
		this.questions = questions;
	}

	public boolean isSubmitted() {
		return isSubmitted;
	}

	public void setSubmitted(boolean isSubmitted) {
		this.isSubmitted = isSubmitted;
	}

}
