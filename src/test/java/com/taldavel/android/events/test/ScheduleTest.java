/*
 * Robolectric tests of the my-schedule module cover its empty state, sessions added from and
 * removed in SessionActivity, and the order of its days. Sessions are marked through a row in the
 * SessionActivity that SessionTest.openSession builds, and the schedule is then read with
 * ProgramTest.shown. Robolectric only records the activities the app starts, so each test builds
 * them itself from the recorded intent.
 */
package com.taldavel.android.events.test;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;

import com.taldavel.android.events.lib.R;
import com.taldavel.android.events.lib.activities.MainActivity;
import com.taldavel.android.events.lib.activities.ProgramActivity;
import com.taldavel.android.events.lib.activities.SessionActivity;
import com.taldavel.android.events.lib.cache.AppCache;
import com.taldavel.android.events.lib.model.Session;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;

import java.util.List;

/**
 * My schedule (module type 9): the favourite sessions on a timetable a day.
 */
public class ScheduleTest extends EventsAppTest {

    private static final String EMPTY = "Your schedule is empty.";

    @Test
    public void withNoFavouriteTheEmptyStateOpensTheProgram() {
        MainActivity activity = ProgramTest.openModule(9);
        waitUntil("the empty schedule", () -> ProgramTest.shown(activity).contains(EMPTY));
        assertTrue(ProgramTest.shown(activity).contains("Sessions you add to your schedule will appear here."));

        tapRow(activity.findViewById(R.id.content_frame), "Browse the program to add sessions");
        // The empty state's action starts ProgramActivity; its intent is taken from the recorded
        // starts and the activity is built with setup so its program can load.
        Intent started = shadowOf(activity).getNextStartedActivity();
        assertEquals(ProgramActivity.class.getName(), started.getComponent().getClassName());
        ProgramActivity program = Robolectric.buildActivity(ProgramActivity.class, started).setup().get();
        waitUntil("the program", () -> shownTexts(program.findViewById(R.id.program_container)).contains("Opening keynote"));
    }

    @Test
    public void aSessionToggledFavouriteAppearsInAndLeavesMySchedule() {
        // Keeping the controller lets the test pause and resume this same activity later.
        ActivityController<MainActivity> main = Robolectric.buildActivity(MainActivity.class).setup();
        MainActivity activity = ProgramTest.openModule(main.get(), 0);
        waitUntil("the program", () -> ProgramTest.shown(activity).contains("Opening keynote"));
        SessionActivity session = SessionTest.openSession(activity, "Opening keynote");
        tapRow(session.findViewById(R.id.session_container), "Add to my schedule");
        assertTrue(SessionTest.shown(session).contains("Remove from my schedule"));

        ProgramTest.openModule(activity, 9);
        waitUntil("the schedule", () -> ProgramTest.shown(activity).contains("Opening keynote"));
        List<String> shown = ProgramTest.shown(activity);
        assertEquals("Feb 17", shown.get(0));
        // The timetable shows its hour labels as separate texts with trailing spaces.
        assertTrue(shown.containsAll(List.of("9 ", "AM ", "10 ")));

        tapRow(activity.findViewById(R.id.content_frame), "Opening keynote");
        Intent started = shadowOf(activity).getNextStartedActivity();
        assertEquals("Opening keynote", ((Session) started.getSerializableExtra("session")).getTitle());
        SessionActivity again = Robolectric.buildActivity(SessionActivity.class, started).setup().get();
        tapRow(again.findViewById(R.id.session_container), "Remove from my schedule");

        // Pausing and resuming makes the schedule show again after the favourite was removed in
        // another activity.
        main.pause().resume();
        waitUntil("the empty schedule", () -> ProgramTest.shown(activity).contains(EMPTY));
    }

    @Test
    public void theDaysComeInDateOrderAcrossMonths() {
        MainActivity activity = ProgramTest.openProgram();
        // Each title is opened in turn from the program and marked, so both sessions enter the
        // schedule.
        for (String title : List.of("Opening keynote", "Cloud workshops")) {
            SessionActivity session = SessionTest.openSession(activity, title);
            tapRow(session.findViewById(R.id.session_container), "Add to my schedule");
        }
        // Cloud workshops moves to April: "Apr 01" comes before "Feb 17" as text, after it as a date.
        ((Session) AppCache.getInstance().getResources("program_sessions").get(2)).setStarttime("2027-04-01T10:30:00.000-0400");

        ProgramTest.openModule(activity, 9);
        waitUntil("the schedule", () -> ProgramTest.shown(activity).contains("Opening keynote"));
        // subList(0, 2) takes the two day headers that open the schedule.
        assertEquals(List.of("Feb 17", "Apr 01"), ProgramTest.shown(activity).subList(0, 2));
    }
}
