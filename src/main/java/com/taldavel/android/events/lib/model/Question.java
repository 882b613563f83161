package com.taldavel.android.events.lib.model;

import com.fasterxml.jackson.annotation.JsonProperty;

import java.util.ArrayList;

/**
 * A survey question. Its type is the "survey_question_types" link: 1 satisfaction, 2 quality, 3
 * open answer, 4 single choice.
 */
public class Question extends AbstractModel {

	private String title;
	private String description;
	@JsonProperty("need_response")
	private boolean needResponse;
	/**
	 * The choices of a single choice question; null for the other types.
	 */
	private ArrayList<QuestionChoice> choices;
	/**
	 * Never null unless set to null: the survey screen writes into it as the user answers.
	 */
	private Answer answer = new Answer();

	public Question() {
	}

	public String getTitle() {
		return title;
	}

	public String getDescription() {
		return description;
	}

	/**
	 * The id of the first "survey_question_types" link, or 0 when the question has none.
	 */
	public int getQuestiontypeId() {
		ArrayList<Integer> types = getLinks("survey_question_types");
		if (types != null && !types.isEmpty() && types.get(0) != null) {
			return types.get(0);
		}
		return 0;
	}

	public boolean isNeedResponse() {
		return needResponse;
	}

	public ArrayList<QuestionChoice> getChoices() {
		return choices;
	}

	public Answer getAnswer() {
		return answer;
	}

	public void setAnswer(Answer answer) {
		this.answer = answer;
	}

}
