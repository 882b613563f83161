/*
 * Drives the survey screen of MainActivity as a user would: the module is opened from the drawer,
 * and sections are opened by clicking their group rows. Seek bars are answered by synthetic taps,
 * text boxes by setText and choices by spinner selection, and the submit button in a section's
 * last question row sends it. Each test then checks what the screen shows (toasts, expanded
 * groups, check marks, red rows, answers kept after leaving for module 29 and coming back) or the
 * answer requests the backend recorded. Rows are found by their label text among the list's
 * laid-out children, and idle() drains the main looper after each step.
 */
package com.taldavel.android.events.test;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ExpandableListView;
import android.widget.SeekBar;
import android.widget.Spinner;
import android.widget.TextView;

import com.taldavel.android.events.lib.R;
import com.taldavel.android.events.lib.activities.MainActivity;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.List;

/**
 * The survey module (type 10): its sections, its questions by type and the answers sent to the
 * stand-in. A tall screen shows a whole section without scrolling.
 */
@Config(qualifiers = "h1000dp")
public class SurveyTest extends EventsAppTest {

    /**
     * Titles exactly as the question rows show them; row() compares them with contentEquals, so
     * any difference in the served text makes the lookup throw AssertionError.
     */
    private static final String SATISFACTION = "How satisfied were you with the sessions?";
    private static final String QUALITY = "How good were the talks?";
    private static final String OPEN = "What could we improve?";
    private static final String CHOICE = "How did you get to the venue?";
    private static final String AGREEMENT = "The venue was easy to find.";

    @Test
    public void answeringASectionAndSubmittingItShowsTheReplyAndHidesTheSection() {
        MainActivity activity = startMain();
        openSurvey(activity);
        expand(activity, "Sessions");
        // The progress a tap at 0.8 of the width yields depends on the bar's max and padding, so
        // later tests read getProgress back instead of assuming a number.
        tap(question(activity, SATISFACTION).findViewById(R.id.seek_bar), 0.8f);
        tap(question(activity, QUALITY).findViewById(R.id.seek_bar), 0.5f);
        View submit = question(activity, OPEN).findViewById(R.id.submit_btn);
        // The submit button lives in OPEN's row, the last question of Sessions, and is expected
        // visible before sending.
        assertEquals(View.VISIBLE, submit.getVisibility());

        submit.performClick();
        waitUntil("the reply", () -> "Thank you for your answers".equals(ShadowToast.getTextOfLatestToast()));
        ExpandableListView list = activity.findViewById(R.id.survey_list_view);
        // Group 0 is Sessions; a successful send leaves it collapsed and marks its row with the
        // check mark.
        assertFalse(list.isGroupExpanded(0));
        assertEquals(View.VISIBLE, groupRow(activity, "Sessions").findViewById(R.id.checkMark).getVisibility());

        // Opening module 29 and waiting for its text proves the survey screen was really replaced
        // before it is reopened.
        openModule(activity, 29);
        waitUntil("the news", () -> shownTexts(activity.findViewById(R.id.content_frame)).contains("Registration is open"));
        openSurvey(activity);
        List<String> shown = shownTexts(activity.findViewById(R.id.content_frame));
        // The answered section is hidden on return while Venue is still listed; shown.toString()
        // puts the visible texts into the failure message.
        assertTrue(shown.toString(), shown.contains("Venue") && !shown.contains("Sessions"));
    }

    @Test
    public void aSectionThatCouldNotBeSentStaysOpenToSendAgain() {
        MainActivity activity = startMain();
        openSurvey(activity);
        expand(activity, "Sessions");
        tap(question(activity, SATISFACTION).findViewById(R.id.seek_bar), 0.8f);
        tap(question(activity, QUALITY).findViewById(R.id.seek_bar), 0.5f);
        withBackendDown(() -> {
            question(activity, OPEN).findViewById(R.id.submit_btn).performClick();
            waitUntil("the send's end", () -> !ShadowDialog.getLatestDialog().isShowing());
        });
        expand(activity, "Sessions");
        assertEquals(View.VISIBLE, question(activity, OPEN).findViewById(R.id.submit_btn).getVisibility());
        // Accepts both GONE and INVISIBLE: the check mark only has to be not visible.
        assertFalse(groupRow(activity, "Sessions").findViewById(R.id.checkMark).getVisibility() == View.VISIBLE);
    }

    @Test
    public void anAnswerGivenBeforeLeavingTheScreenIsStillThereWhenComingBack() {
        MainActivity activity = startMain();
        openSurvey(activity);
        expand(activity, "Sessions");
        tap(question(activity, SATISFACTION).findViewById(R.id.seek_bar), 0.8f);
        // Read back after the tap, because the tap fraction maps to progress through the bar's own
        // geometry.
        int satisfaction = ((SeekBar) question(activity, SATISFACTION).findViewById(R.id.seek_bar)).getProgress();
        ((EditText) question(activity, OPEN).findViewById(R.id.textBox)).setText("More coffee");
        expand(activity, "Venue");
        // Index 2 is the item shown as Car (checked below), and the answer sent for it is the
        // index 2, not the label (see the expected value [2] further down).
        spinner(question(activity, CHOICE)).setSelection(2);
        // Runs whatever the selection posted to the main looper before the screen is left.
        idle();

        openModule(activity, 29);
        waitUntil("the news", () -> shownTexts(activity.findViewById(R.id.content_frame)).contains("Registration is open"));
        openSurvey(activity);
        expand(activity, "Sessions");
        expand(activity, "Venue");

        ExpandableListView list = activity.findViewById(R.id.survey_list_view);
        // Sessions holds three questions, SATISFACTION, QUALITY and OPEN, which are sent later
        // under ids 1, 2 and 3.
        assertEquals(3, list.getExpandableListAdapter().getChildrenCount(0));
        assertEquals(satisfaction, ((SeekBar) question(activity, SATISFACTION).findViewById(R.id.seek_bar)).getProgress());
        // The value label shows the progress as a plain decimal, for example progress 8 gives "8".
        assertEquals(String.valueOf(satisfaction), ((TextView) question(activity, SATISFACTION).findViewById(R.id.valueTv)).getText().toString());
        assertEquals("More coffee", ((EditText) question(activity, OPEN).findViewById(R.id.textBox)).getText().toString());
        assertEquals("Car", spinner(question(activity, CHOICE)).getSelectedItem());
    }

    @Test
    public void aMandatoryQuestionLeftUnansweredStopsTheSubmitAndNothingIsSent() {
        MainActivity activity = startMain();
        openSurvey(activity);
        expand(activity, "Sessions");
        tap(question(activity, SATISFACTION).findViewById(R.id.seek_bar), 0.8f);
        ((EditText) question(activity, OPEN).findViewById(R.id.textBox)).setText("More coffee");

        question(activity, OPEN).findViewById(R.id.submit_btn).performClick();
        idle();

        // The reply must be the survey_respond_all string itself.
        assertEquals(activity.getString(R.string.survey_respond_all), ShadowToast.getTextOfLatestToast());
        // Only QUALITY was left unanswered, so only its row is red; SATISFACTION was tapped and is
        // not.
        assertTrue(highlighted(question(activity, QUALITY)));
        assertFalse(highlighted(question(activity, SATISFACTION)));
        assertEquals(View.VISIBLE, question(activity, OPEN).findViewById(R.id.submit_btn).getVisibility());
        // No path ending in /answers was written since this test started.
        assertTrue(answersSent().isEmpty());
    }

    @Test
    public void theStandInReceivesTheAnswersOfEachTypeInTheShapeTheTaskBuilds() throws Exception {
        MainActivity activity = startMain();
        openSurvey(activity);
        expand(activity, "Sessions");
        tap(question(activity, SATISFACTION).findViewById(R.id.seek_bar), 0.8f);
        tap(question(activity, QUALITY).findViewById(R.id.seek_bar), 0.3f);
        ((EditText) question(activity, OPEN).findViewById(R.id.textBox)).setText("More coffee");
        int satisfaction = ((SeekBar) question(activity, SATISFACTION).findViewById(R.id.seek_bar)).getProgress();
        int quality = ((SeekBar) question(activity, QUALITY).findViewById(R.id.seek_bar)).getProgress();
        question(activity, OPEN).findViewById(R.id.submit_btn).performClick();
        // The second section is answered only after exactly one answer request has arrived, which
        // keeps the two requests in order for the index checks below.
        waitUntil("the first answers", () -> answersSent().size() == 1);

        expand(activity, "Venue");
        spinner(question(activity, CHOICE)).setSelection(2);
        idle();
        tap(question(activity, AGREEMENT).findViewById(R.id.seek_bar), 0.6f);
        int agreement = ((SeekBar) question(activity, AGREEMENT).findViewById(R.id.seek_bar)).getProgress();
        question(activity, AGREEMENT).findViewById(R.id.submit_btn).performClick();
        waitUntil("the second answers", () -> answersSent().size() == 2);

        String deviceId = activity.getSharedPreferences(activity.getPackageName(), Context.MODE_PRIVATE).getString("device_id", null);
        // Element 1 of each recorded write is the path: conference 1, questionnaire 1, section 1
        // (Sessions).
        assertEquals("/api/v3/conferences/1/survey/questionnaires/1/sections/1/answers", answersSent().get(0)[1]);
        JSONObject sessions = new JSONObject(answersSent().get(0)[2]);
        assertEquals(deviceId, sessions.getString("device_id"));
        // Seek bar answers are numbers and text answers are strings, each wrapped in a one-element
        // array; with progress 8 and 3, for example, the array would read
        // [{"id":1,"value":[8]},{"id":2,"value":[3]},{"id":3,"value":["More coffee"]}].
        assertEquals("[{\"id\":1,\"value\":[" + satisfaction + "]},{\"id\":2,\"value\":[" + quality + "]},"
                + "{\"id\":3,\"value\":[\"More coffee\"]}]", sessions.getJSONArray("questions").toString());
        assertEquals("/api/v3/conferences/1/survey/questionnaires/1/sections/2/answers", answersSent().get(1)[1]);
        JSONObject venue = new JSONObject(answersSent().get(1)[2]);
        assertEquals(deviceId, venue.getString("device_id"));
        // Section 2 (Venue) sends the choice as the spinner index 2, then the agreement slider's
        // progress.
        assertEquals("[{\"id\":4,\"value\":[2]},{\"id\":5,\"value\":[" + agreement + "]}]",
                venue.getJSONArray("questions").toString());
    }

    @Test
    public void anOptionalQuestionLeftUnansweredIsSentUnderItsId() throws Exception {
        MainActivity activity = startMain();
        openSurvey(activity);
        expand(activity, "Venue");
        spinner(question(activity, CHOICE)).setSelection(2);
        idle();
        question(activity, AGREEMENT).findViewById(R.id.submit_btn).performClick();
        waitUntil("the answers", () -> answersSent().size() == 1);

        // The untouched agreement question still appears under id 5, with the string "null" inside
        // the array rather than a JSON null.
        assertEquals("[{\"id\":4,\"value\":[2]},{\"id\":5,\"value\":[\"null\"]}]",
                new JSONObject(answersSent().get(0)[2]).getJSONArray("questions").toString());
    }

    /** Opens the survey module from the drawer and waits for its sections. */
    private static void openSurvey(MainActivity activity) {
        // Seeing the text Venue is taken as the sign that the section list has loaded.
        openModule(activity, 10);
        waitUntil("the sections", () -> shownTexts(activity.findViewById(R.id.content_frame)).contains("Venue"));
    }

    /** Taps the section's row to open it. */
    private static void expand(MainActivity activity, String section) {
        ExpandableListView list = activity.findViewById(R.id.survey_list_view);
        // Clicks the group row at its flat list position with id 0; both groupRow calls must find
        // the same laid-out row.
        list.performItemClick(groupRow(activity, section), list.getPositionForView(groupRow(activity, section)), 0);
        idle();
    }

    private static View groupRow(MainActivity activity, String section) {
        // Group rows are told apart from question rows by having a title label.
        return row(activity, R.id.title, section);
    }

    private static View question(MainActivity activity, String title) {
        // Question rows are recognised by their questionTv label.
        return row(activity, R.id.questionTv, title);
    }

    /** The shown row whose text view textId says text. */
    private static View row(MainActivity activity, int textId, String text) {
        ExpandableListView list = activity.findViewById(R.id.survey_list_view);
        // Only the children currently laid out are searched, not the adapter's items, so a row
        // scrolled away or inside a collapsed group is not found.
        for (int i = 0; i < list.getChildCount(); i++) {
            TextView label = list.getChildAt(i).findViewById(textId);
            // Rows without a view under textId are skipped; contentEquals compares the label's
            // characters whatever CharSequence type holds them.
            if (label != null && text.contentEquals(label.getText())) {
                return list.getChildAt(i);
            }
        }
        // The error lists every visible text, so the failure message shows what was on screen
        // instead.
        throw new AssertionError("no row \"" + text + "\" in " + shownTexts(list));
    }

    /** A tap on the view at this fraction of its width. */
    private static void tap(View view, float fraction) {
        // Down and up share the same down time, with the up event 50 ms later, as one finger tap.
        long now = SystemClock.uptimeMillis();
        // For example, a bar 500 px wide tapped at 0.8 gets x = 400, with y at half its height.
        float x = view.getWidth() * fraction, y = view.getHeight() / 2f;
        view.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, x, y, 0));
        view.dispatchTouchEvent(MotionEvent.obtain(now, now + 50, MotionEvent.ACTION_UP, x, y, 0));
        idle();
    }

    /** Whether the question's row is marked red as unanswered. */
    private static boolean highlighted(View row) {
        // A row counts as highlighted only if its background is a ColorDrawable of exactly
        // survey_red_background; any other drawable gives false.
        return row.getBackground() instanceof ColorDrawable && ((ColorDrawable) row.getBackground()).getColor()
                == row.getResources().getColor(R.color.survey_red_background);
    }

    /** The choice question's spinner (the adapter gives it the question's id). */
    private static Spinner spinner(View row) {
        // The spinner is taken as child 1 of input_layout3; if that layout is reordered, the cast
        // throws ClassCastException.
        return (Spinner) ((ViewGroup) row.findViewById(R.id.input_layout3)).getChildAt(1);
    }

    private static void idle() {
        // Runs every task that is due on the main looper, without moving its clock forward.
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** The writes that the stand-in had got before this test. */
    private final int writesBefore = backend.recorded().size();

    /** The answers that the stand-in got during this test, each {method, path, body}. */
    private List<String[]> answersSent() {
        List<String[]> answers = new ArrayList<>();
        List<String[]> writes = backend.recorded();
        // Only the part of the list after writesBefore is examined, which relies on the recorded
        // list growing by appending, never by reordering.
        for (String[] write : writes.subList(writesBefore, writes.size())) {
            // Element 1 is the path; every write whose path ends in /answers counts as an answer,
            // whatever its method.
            if (write[1].endsWith("/answers")) {
                answers.add(write);
            }
        }
        return answers;
    }
}
