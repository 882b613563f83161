package com.taldavel.android.events.lib.model;

/**
 * A questionnaire. Its sections are the "survey_sections" dependency.
 */
public class Survey extends AbstractModel {

	private String title;
	private String description;

	public Survey() {
	}

	public String getTitle() {
		return title;
	}

	public String getDescription() {
		return description;
	}

}
