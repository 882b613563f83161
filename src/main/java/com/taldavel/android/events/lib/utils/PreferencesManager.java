/*
 * Keeps survey state and the notification setting in one SharedPreferences file, "prefFile",
 * through the single INSTANCE. initPreferences must run before any other method: until then
 * preferences is null and every read or write throws NullPointerException. Whole objects, the
 * survey and each answer, are stored as strings made by Serializer and cast back on read. Per-item
 * values use a prefix plus an id as key, and every write uses commit.
 */
package com.taldavel.android.events.lib.utils;

import android.content.Context;
import android.content.SharedPreferences;

import com.taldavel.android.events.lib.model.Answer;
import com.taldavel.android.events.lib.model.Survey;

public enum PreferencesManager {
    INSTANCE;

    /**
     * This file is separate from the one Storage uses, which is named after the package. Values
     * written here are not visible through Storage, and the reverse also holds.
     */
    public static final String PREFS_NAME = "prefFile";
    public static final String SURVEY = "survey";
    /**
     * ANSWER, SURVEY_IS_SUBMITTED and CHOICE are prefixes completed by an id; an answer with id 12
     * is stored under "answer_12".
     */
    public static final String ANSWER = "answer_";
    public static final String SURVEY_IS_SUBMITTED = "is_submitted_";
    public static final String NOTIFS_CHOICE = "notifications_choice";
    public static final String CHOICE = "choice_";

    /**
     * Public and mutable. It holds null until initPreferences assigns it, and calling
     * initPreferences again simply replaces it.
     */
    public SharedPreferences preferences;

    public void initPreferences(Context context) {
        preferences = context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
    }

    /**
     * **** SURVEY *****
     */

    public Survey getSurvey() {
        String surveyJSon = preferences.getString(SURVEY, "");
        // The cast assumes whatever sits under SURVEY was written by setSurvey; the single SURVEY
        // key holds one survey at a time.
        return (Survey) Serializer.stringToObject(surveyJSon);
    }

    public void setSurvey(Survey survey) {
        SharedPreferences.Editor editor = preferences.edit();
        editor.putString(SURVEY, Serializer.objectToString(survey));
        // commit writes to disk synchronously on the calling thread, and its boolean result is
        // ignored here.
        editor.commit();
    }

    /**
     * **** ANSWER *****
     */

    public Answer getAnswerById(int idQuestion) {
        String answerJSon = preferences.getString(ANSWER + idQuestion, "");
        return (Answer) Serializer.stringToObject(answerJSon);
    }

    public void setAnswer(Answer answer) {
        SharedPreferences.Editor editor = preferences.edit();
        // The key comes from the answer's own id, so getAnswerById finds it only when given that
        // same id. Saving another answer with the same id replaces the earlier one.
        editor.putString(ANSWER + answer.getId(), Serializer.objectToString(answer));
        editor.commit();
    }

    /**** Questions *****/
    public void setIntPosition(int idSelectedChoice, int position) {
        SharedPreferences.Editor editor = preferences.edit();
        // The key is CHOICE plus the first argument, and getSelectedChoice and hasSelectedChoice
        // build it from their own argument. All three must therefore be given the same id for the
        // value to be found.
        editor.putInt(CHOICE + idSelectedChoice, position);
        editor.commit();
    }

    public int getSelectedChoice(int idQuestion) {
        // Returns 0 when nothing is stored, which cannot be told apart from a stored position 0;
        // call hasSelectedChoice first to separate the two.
        return preferences.getInt(CHOICE + idQuestion, 0);
    }

    public boolean hasSelectedChoice(int id) {
        return preferences.contains(CHOICE + id);
    }

    /**
     * *** Survey is submitted or not ****
     */

    public boolean isSubmitted(int idSurvey) {
        // A survey id never passed to setIsSubmitted reads as false, not submitted.
        return preferences.getBoolean(SURVEY_IS_SUBMITTED + idSurvey, false);
    }

    public void setIsSubmitted(int idSurvey, boolean value) {
        SharedPreferences.Editor editor = preferences.edit();
        editor.putBoolean(SURVEY_IS_SUBMITTED + idSurvey, value);
        editor.commit();
    }

    /**
     * *** Notifications choice ****
     */

    public void setNotifsChoice(boolean value) {
        SharedPreferences.Editor editor = preferences.edit();
        editor.putBoolean(NOTIFS_CHOICE, value);
        editor.commit();
    }

    public boolean getNotifsChoice(){
        // Reads false until setNotifsChoice has been called once.
        return preferences.getBoolean(NOTIFS_CHOICE, false);
    }
}
