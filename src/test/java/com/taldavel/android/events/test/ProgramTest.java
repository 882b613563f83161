/*
 * Robolectric tests of the program module drive a started MainActivity through its left drawer,
 * its search action and its right drawer, then check the texts shown under the content frame. The
 * static helpers openModule, openProgram, shown, find and findAll are also used by the other test
 * classes. openProgram opens module type 0 and waits for the program's first session, and shown
 * lists the texts that each assertion compares in order. Each test waits with waitUntil before
 * asserting, since the screens fill in after the module is chosen.
 */
package com.taldavel.android.events.test;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.support.v7.widget.SearchView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;

import com.taldavel.android.events.lib.R;
import com.taldavel.android.events.lib.activities.MainActivity;
import com.taldavel.android.events.lib.model.Theme;

import org.junit.Test;
import org.robolectric.annotation.Config;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * The program (module type 0): one tab a day, the search, and the themes of the right drawer.
 */
public class ProgramTest extends EventsAppTest {

    /**
     * Starts the app and chooses the module of this type in the left drawer.
     */
    static MainActivity openModule(int moduleType) {
        // Passes a freshly started MainActivity to the inherited two-argument openModule, so each
        // call begins from a new start.
        return openModule(startMain(), moduleType);
    }

    static MainActivity openProgram() {
        MainActivity activity = openModule(0);
        // Waiting here for the first session's title means callers get a program whose sessions
        // are already on screen.
        waitUntil("the program", () -> shown(activity).contains("Opening keynote"));
        return activity;
    }

    static List<String> shown(MainActivity activity) {
        return shownTexts(activity.findViewById(R.id.content_frame));
    }

    @Test
    public void theDaysShowAsDatedTabsAndTheSearchFiltersTheSessions() {
        MainActivity activity = openProgram();
        // The first nine texts are the two day tabs, then each session's time, title and room,
        // then the link to the detailed schedule; subList throws if fewer than nine texts show.
        assertEquals(Arrays.asList("Feb 17", "Feb 18", "09:00 AM", "Opening keynote", "Main hall",
                "10:30 AM", "Cloud workshops", "Room 201", "Show detailed schedule"), shown(activity).subList(0, 9));

        activity.findViewById(R.id.action_search).performClick();
        // The search page is recognised by the keynote still showing while the second day's tab is
        // gone.
        waitUntil("the search page", () -> shown(activity).contains("Opening keynote") && !shown(activity).contains("Feb 18"));
        SearchView search = find(activity.getWindow().getDecorView(), SearchView.class);
        // Passing false sets the query without submitting it, so the list must filter as the text
        // changes.
        search.setQuery("cloud", false);
        waitUntil("the search result", () -> shown(activity).contains("Cloud workshops")
                && !shown(activity).contains("Opening keynote"));
    }

    @Test
    public void theProgramOpenedAgainAfterItsSearchShowsItsDayTabs() {
        MainActivity activity = openProgram();
        activity.findViewById(R.id.action_search).performClick();
        waitUntil("the search page", () -> shown(activity).contains("Opening keynote") && !shown(activity).contains("Feb 18"));

        // Leaving for my schedule and coming back checks that the day tabs return after the
        // search.
        openModule(activity, 9);
        waitUntil("my schedule", () -> shown(activity).contains("Your schedule is empty."));
        openModule(activity, 0);
        waitUntil("the program", () -> shown(activity).contains("Opening keynote"));
        assertEquals(Arrays.asList("Feb 17", "Feb 18"), shown(activity).subList(0, 2));
    }

    @Test
    @Config(qualifiers = "fr")
    public void inFrenchTheTabsShowTheDayThenTheMonth() {
        MainActivity activity = openProgram();
        assertEquals(Arrays.asList("17 févr.", "18 févr."), shown(activity).subList(0, 2));
    }

    @Test
    public void switchingAThemeOffInTheDrawerHidesItsSessions() {
        MainActivity activity = openProgram();
        ListView drawer = activity.getRightDrawerList();
        // Both the adapter's count and the laid-out row count must reach three before the themes
        // are read.
        waitUntil("the themes", () -> drawer.getCount() == 3 && drawer.getChildCount() == 3);
        List<String> themes = new ArrayList<>();
        for (int i = 0; i < drawer.getCount(); i++) {
            themes.add(((Theme) drawer.getItemAtPosition(i)).getTitle());
        }
        assertEquals(Arrays.asList("Cloud", "Design", "Mobile"), themes);

        // The first theme is clicked twice, switching it off here and back on below, while the
        // keynote stays on screen.
        shadowOf(drawer).performItemClick(0);
        waitUntil("the cloud sessions to hide", () -> !shown(activity).contains("Cloud workshops"));
        assertTrue(shown(activity).contains("Opening keynote"));

        shadowOf(drawer).performItemClick(0);
        waitUntil("the cloud sessions to show", () -> shown(activity).contains("Cloud workshops"));
    }

    static <T extends View> T find(View root, Class<T> type) {
        // Takes the first match in depth-first order; with no match, get(0) throws
        // IndexOutOfBoundsException.
        return findAll(root, type).get(0);
    }

    /**
     * The views of this type in the tree, depth first.
     */
    static <T extends View> List<T> findAll(View root, Class<T> type) {
        List<T> found = new ArrayList<>();
        // The root is checked before its children, so a parent comes ahead of any view inside it.
        if (type.isInstance(root)) {
            found.add(type.cast(root));
        }
        if (root instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) root).getChildCount(); i++) {
                found.addAll(findAll(((ViewGroup) root).getChildAt(i), type));
            }
        }
        return found;
    }
}
