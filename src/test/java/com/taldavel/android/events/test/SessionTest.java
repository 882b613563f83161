/*
 * Robolectric tests of a session screen. The helper openSession, which ScheduleTest also uses,
 * finds a session by title among the program's expandable lists, clicks its group row and builds
 * the SessionActivity from the recorded intent. The first test taps rows of the session container
 * and checks the intent that each tap records. The second taps the rating bar, then checks the
 * toasts, the rating left on the bar and the last request the backend recorded.
 */
package com.taldavel.android.events.test;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ExpandableListView;
import android.widget.RatingBar;
import android.widget.TextView;

import com.taldavel.android.events.lib.R;
import com.taldavel.android.events.lib.activities.FloorplanActivity;
import com.taldavel.android.events.lib.activities.MainActivity;
import com.taldavel.android.events.lib.activities.SessionActivity;
import com.taldavel.android.events.lib.activities.SpeakerActivity;
import com.taldavel.android.events.lib.model.Session;
import com.taldavel.android.events.lib.model.Speaker;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowToast;

import java.util.List;

/**
 * A session of the program: its details, the rows that open other screens, and its rating.
 */
public class SessionTest extends EventsAppTest {

    /**
     * Taps the session of this title in the program on screen, and starts the SessionActivity
     * that the tap asks for.
     */
    static SessionActivity openSession(MainActivity activity, String title) {
        View content = activity.findViewById(R.id.content_frame);
        // Each ExpandableListView under the content frame is searched, and each group's object is
        // read as a Session.
        for (ExpandableListView list : ProgramTest.findAll(content, ExpandableListView.class)) {
            for (int group = 0; group < list.getExpandableListAdapter().getGroupCount(); group++) {
                if (title.equals(((Session) list.getExpandableListAdapter().getGroup(group)).getTitle())) {
                    // The group index becomes a flat list position, which also counts the rows of
                    // expanded groups above it; with none expanded, group 1 is position 1.
                    int position = list.getFlatListPosition(ExpandableListView.getPackedPositionForGroup(group));
                    // getChildAt counts only the rows on screen, so the first visible position is
                    // subtracted; the group index is passed as the row id.
                    list.performItemClick(list.getChildAt(position - list.getFirstVisiblePosition()), position, group);
                    Intent started = shadowOf(activity).getNextStartedActivity();
                    assertEquals(SessionActivity.class.getName(), started.getComponent().getClassName());
                    assertEquals(title, ((Session) started.getSerializableExtra("session")).getTitle());
                    return Robolectric.buildActivity(SessionActivity.class, started).setup().get();
                }
            }
        }
        // Reached only when no list on screen holds a session of that title.
        throw new AssertionError("no session " + title + " on screen");
    }

    static List<String> shown(SessionActivity session) {
        return shownTexts(session.findViewById(R.id.session_container));
    }

    @Test
    public void aSessionShowsItsDetailsAndItsRowsOpenTheSpeakerThePlanTheDocumentAndTheMail() {
        SessionActivity session = openSession(ProgramTest.openProgram(), "Opening keynote");
        View root = session.findViewById(R.id.session_container);
        assertTrue(shown(session).containsAll(List.of("09:00 AM", "Opening keynote", "Main hall",
                "Opening keynote, in Main hall.", "Add to my schedule", "Share", "Ada Lovell", "Keynote slides")));
        // The action bar shows the session's day in its own format, with a period after the month.
        assertEquals("Feb. 17", session.getSupportActionBar().getTitle().toString());

        tapRow(root, "Ada Lovell");
        Intent speaker = shadowOf(session).getNextStartedActivity();
        assertEquals(SpeakerActivity.class.getName(), speaker.getComponent().getClassName());
        assertEquals("Ada", ((Speaker) speaker.getSerializableExtra("speaker")).getFirst_name());

        tapRow(root, "Main hall");
        Intent plan = shadowOf(session).getNextStartedActivity();
        assertEquals(FloorplanActivity.class.getName(), plan.getComponent().getClassName());

        tapRow(root, "Share");
        Intent chooser = shadowOf(session).getNextStartedActivity();
        // Share starts a chooser, and the mail intent sits in its EXTRA_INTENT extra.
        Intent mail = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, mail.getAction());
        assertEquals("Opening keynote", mail.getStringExtra(Intent.EXTRA_SUBJECT));

        Intent view = new Intent(Intent.ACTION_VIEW).setDataAndType(Uri.parse(
                "content://" + session.getPackageName() + ".fileprovider/downloads/keynote.pdf"), "application/pdf");
        ResolveInfo viewer = new ResolveInfo();
        viewer.activityInfo = new ActivityInfo();
        viewer.activityInfo.packageName = "viewer";
        viewer.activityInfo.name = "viewer.Pdf";
        // Registering a viewer for exactly this content URI and PDF type lets the package manager
        // resolve the document's view intent.
        shadowOf(session.getPackageManager()).addResolveInfoForIntent(view, viewer);
        tapRow(root, "Keynote slides");
        // peekNextStartedActivity leaves the intent in place, so getNextStartedActivity can take
        // it after the wait.
        waitUntil("the document", () -> shadowOf(session).peekNextStartedActivity() != null);
        Intent opened = shadowOf(session).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, opened.getAction());
        assertEquals("application/pdf", opened.getType());
        assertEquals(view.getData(), opened.getData());
    }

    @Test
    public void aRatingShowsTheServersAnswerAndARefusedOneIsKept() {
        MainActivity activity = ProgramTest.openProgram();
        SessionActivity session = openSession(activity, "Opening keynote");
        RatingBar bar = session.findViewById(R.id.rating_bar);

        touch(bar, 0.75f);
        waitUntil("the thanks", () -> "Thank you for your rating".equals(ShadowToast.getTextOfLatestToast()));
        // A tap at three quarters of the width leaves the bar at 4 once the server's thanks has
        // come back.
        assertEquals(4f, bar.getRating(), 0f);

        touch(bar, 0.35f);
        waitUntil("the refusal", () -> "You have already rated this session".equals(ShadowToast.getTextOfLatestToast()));
        // The refused second rating still leaves the bar at 2.
        assertEquals(2f, bar.getRating(), 0f);
        List<String[]> posts = backend.recorded();
        // Each recorded request keeps its path at index 1 and its body at index 2; the last one
        // rates session 1 with value 2.
        assertTrue(posts.get(posts.size() - 1)[1].endsWith("/conferences/1/program/sessions/1/rate"));
        assertTrue(posts.get(posts.size() - 1)[2].contains("\"value\":2"));

        SessionActivity again = openSession(activity, "Opening keynote");
        // A fresh SessionActivity for the same session shows 2, so the refused rating was kept.
        assertEquals(2f, ((RatingBar) again.findViewById(R.id.rating_bar)).getRating(), 0f);
    }

    /**
     * A finger's tap at this fraction of the bar's width.
     */
    private static void touch(RatingBar bar, float fraction) {
        // The fraction is mapped onto the width between the paddings: a width of 200 with 10 on
        // each side gives 10 + 0.75 × 180 = 145.
        float x = bar.getPaddingLeft() + fraction * (bar.getWidth() - bar.getPaddingLeft() - bar.getPaddingRight());
        // The tap lands at the vertical middle of the bar.
        float y = bar.getHeight() / 2f;
        long now = SystemClock.uptimeMillis();
        // A down and then an up 50 ms later at the same point make one tap.
        bar.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, x, y, 0));
        bar.dispatchTouchEvent(MotionEvent.obtain(now, now + 50, MotionEvent.ACTION_UP, x, y, 0));
    }
}
