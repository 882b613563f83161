package com.taldavel.android.events.lib.model;

/**
 * A section of a questionnaire. Its questions are the "survey_questions" dependency. submitted is
 * not in the JSON: it is copied from the preferences, where the answers' submission is recorded.
 */
public class SurveySection extends AbstractModel {

	private String title;
	private boolean submitted = false;

	public SurveySection() {
	}

	public String getTitle() {
		return title;
	}

	public boolean isSubmitted() {
		return submitted;
	}

	public void setSubmitted(boolean submitted) {
		this.submitted = submitted;
	}

}
