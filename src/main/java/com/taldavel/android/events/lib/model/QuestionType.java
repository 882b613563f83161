package com.taldavel.android.events.lib.model;

/**
 * A question type, fetched for the "survey_question_types" links of questions. Only its id is
 * used.
 */
public class QuestionType extends AbstractModel {

	public QuestionType() {
	}

}
