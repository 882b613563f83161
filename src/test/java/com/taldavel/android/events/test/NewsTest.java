/*
 * Robolectric tests that open news, feed, Twitter and video modules from MainActivity's left
 * drawer and check what each one shows. The helpers collect the visible texts under the content
 * frame and find the list row that shows a given text by building each adapter view. They also
 * build the activity that a tap started from the shadow's next started Intent, so detail screens
 * can be checked with the same text helpers. One test drives LoadTweetsTask directly with a
 * TwitterReference parsed from JSON, collecting the texts that its listener receives.
 */
package com.taldavel.android.events.test;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.support.v7.app.AppCompatActivity;
import android.view.Window;
import android.webkit.WebView;
import android.widget.ListView;

import com.taldavel.android.events.lib.R;
import com.taldavel.android.events.lib.activities.MainActivity;
import com.taldavel.android.events.lib.activities.NewsDetailActivity;
import com.taldavel.android.events.lib.activities.RssDetailActivity;
import com.taldavel.android.events.lib.activities.YoutubeActivity;
import com.taldavel.android.events.lib.model.TwitterReference;
import com.taldavel.android.events.lib.task.LoadTweetsTask;
import com.taldavel.android.events.lib.webservice.requests.BaseRequest;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.fakes.RoboMenuItem;

import java.util.ArrayList;
import java.util.List;

import twitter4j.Status;

/**
 * News, RSS, Twitter and YouTube, opened from the left drawer against the stand-ins.
 */
public class NewsTest extends EventsAppTest {

    /**
     * Callers wait for an expected text after this returns, since the module's content can arrive
     * after the drawer selection.
     */
    private static MainActivity open(int moduleType) {
        return openModule(startMain(), moduleType);
    }

    /**
     * The texts come from everything under content_frame, in the order shownTexts returns them, so
     * the assertions below depend on that order.
     */
    private static List<String> content(MainActivity activity) {
        return shownTexts(activity.findViewById(R.id.content_frame));
    }

    /** Starts the activity that the last tap asked for, as the system would. */
    private static Activity startedFrom(Activity activity, Class<? extends Activity> expected) {
        // getNextStartedActivity removes the Intent from the shadow's queue, so each tap's Intent
        // can be taken only once. The class-name check keeps the wrong activity from being built,
        // and setup takes it through create, start and resume.
        Intent intent = shadowOf(activity).getNextStartedActivity();
        assertEquals(expected.getName(), intent.getComponent().getClassName());
        return Robolectric.buildActivity(expected, intent).setup().get();
    }

    /**
     * A fresh view is built for each position with no recycled view, so rows that are not laid out
     * still count. The first position whose texts contain the text is returned, and no match
     * throws AssertionError.
     */
    private static int rowOf(ListView list, String text) {
        for (int i = 0; i < list.getCount(); i++) {
            if (shownTexts(list.getAdapter().getView(i, null, list)).contains(text)) {
                return i;
            }
        }
        throw new AssertionError("no row shows " + text);
    }

    @Test
    public void theNewsShowTheirThemesAndATapShowsTheArticle() {
        // Each article shows its theme, then its date, then its title, so the first nine texts are
        // three such triples in the bundled order, with two distinct themes.
        MainActivity activity = open(29);
        waitUntil("the news with their themes", () -> content(activity).contains("Speakers"));
        assertEquals(List.of("Announcements", "Sep 1, 2026", "Registration is open", "Speakers", "Oct 5, 2026",
                "Keynote speaker announced", "Announcements", "Nov 20, 2026", "Venue map available"),
                content(activity).subList(0, 9));

        ListView list = activity.findViewById(R.id.news_list);
        shadowOf(list).performItemClick(rowOf(list, "Keynote speaker announced"));
        // The tap must start NewsDetailActivity, whose container shows theme, date, title, a
        // section label and two paragraphs.
        Activity detail = startedFrom(activity, NewsDetailActivity.class);

        List<String> texts = new ArrayList<>();
        for (String text : shownTexts(detail.findViewById(R.id.news_container))) {
            texts.add(text.trim()); // the HTML paragraph ends in line breaks
        }
        assertEquals(List.of("Speakers", "Oct 5, 2026", "Keynote speaker announced", "Team",
                "Ada Lovell opens the summit.", "Ada Lovell gives the opening keynote."), texts);
    }

    @Test
    public void switchingAThemeOffInTheDrawerHidesItsArticles() {
        MainActivity activity = open(29);
        ListView themes = activity.getRightDrawerList();
        // Both themes must be listed and the news loaded before a theme row is tapped, so the tap
        // lands on a filled list.
        waitUntil("the news themes", () -> themes.getCount() == 2 && content(activity).contains("Speakers"));

        // The first tap switches the Speakers theme off and hides only its article, while both
        // Announcements articles stay. The second tap on the same row switches it back on.
        shadowOf(themes).performItemClick(rowOf(themes, "Speakers"));
        waitUntil("the filtered news", () -> !content(activity).contains("Keynote speaker announced"));
        assertTrue(content(activity).contains("Registration is open"));
        assertTrue(content(activity).contains("Venue map available"));

        shadowOf(themes).performItemClick(rowOf(themes, "Speakers"));
        waitUntil("the news again", () -> content(activity).contains("Keynote speaker announced"));
    }

    @Test
    public void theFeedListsItsItemsAndATapShowsTitleAndDescription() {
        MainActivity activity = open(6);
        // Module 6 shows the feed, and both item titles must appear once it has loaded.
        waitUntil("the feed", () -> content(activity).contains("Rooms held at the Harbour Hotel"));
        assertTrue(content(activity).contains("Workshop rooms open at 8:30"));

        ListView list = activity.findViewById(R.id.rss_listview);
        // The tap must start RssDetailActivity, which shows the item title and description and
        // also uses the title as its action bar title.
        shadowOf(list).performItemClick(rowOf(list, "Workshop rooms open at 8:30"));
        Activity detail = startedFrom(activity, RssDetailActivity.class);

        assertEquals(List.of("Workshop rooms open at 8:30", "The rooms of the Workshop annex, 120 Front St W, open at 8:30 on both days."),
                shownTexts(detail.findViewById(R.id.rss_detail_container)));
        assertEquals("Workshop rooms open at 8:30", ((AppCompatActivity) detail).getSupportActionBar().getTitle().toString());
    }

    @Test
    public void theFeedIsTheDataFileThatTheFeedReferenceNames() {
        MainActivity activity = open(6);
        waitUntil("the feed", () -> content(activity).contains("Early-bird tickets until Friday"));
        // The items of conferences/1/feed.xml, in the file's order.
        assertEquals(List.of("Mon, 08 Feb 2027 14:00:00 GMT", "Workshop rooms open at 8:30", "Fri, 15 Jan 2027 10:00:00 GMT",
                "Rooms held at the Harbour Hotel", "Mon, 07 Dec 2026 09:00:00 GMT", "Early-bird tickets until Friday"),
                shownTexts(activity.findViewById(R.id.rss_listview)));
        // Each item shows its date before its title, in the file's order, and the backend must
        // report feed.xml among what it served, tying the list to that data file.
        assertTrue(backend.served().contains("feed.xml"));
    }

    @Test
    public void theTweetsOfTheHashtagShowAndComposeSharesIt() {
        // The hashtag search must show tweets containing the hashtag and their author's handle,
        // but not the tweet that lacks the hashtag.
        MainActivity activity = open(7);
        waitUntil("the tweets", () -> content(activity).contains("Looking forward to opening #standinsummit with the keynote"));
        assertTrue(content(activity).contains("Doors open at 9:00 for #standinsummit"));
        assertTrue(content(activity).contains("@ada_lovell"));
        assertFalse(content(activity).contains("The workshop slides are in the app."));

        // Choosing action_compose through onMenuItemSelected must start an ACTION_SEND Intent
        // whose text is exactly the hashtag.
        activity.onMenuItemSelected(Window.FEATURE_OPTIONS_PANEL, new RoboMenuItem(R.id.action_compose));
        Intent share = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_SEND, share.getAction());
        assertEquals("#standinsummit", share.getStringExtra(Intent.EXTRA_TEXT));
    }

    @Test
    public void aReferenceNamingAUserReadsItsTimelineAnotherTheSearch() throws Exception {
        // The same task yields a user's timeline when the reference's hashtag field is an @ handle
        // and a search when it is a # tag. The two expected lists share one tweet and differ in
        // the other.
        MainActivity activity = startMain();
        assertEquals(List.of("Doors open at 9:00 for #standinsummit", "The workshop slides are in the app."),
                tweets(activity, "@standinsummit"));
        assertEquals(List.of("Doors open at 9:00 for #standinsummit", "Looking forward to opening #standinsummit with the keynote"),
                tweets(activity, "#standinsummit"));
    }

    private static List<String> tweets(MainActivity activity, String hashtag) throws Exception {
        // The reference is read with the app's own ObjectMapper, so the JSON field names are the
        // ones the app parses; only the hashtag differs between calls.
        TwitterReference reference = BaseRequest.Companion.getObjectMapper().readValue(
                "{\"id\":1,\"hashtag\":\"" + hashtag + "\",\"consumer_key\":\"k\",\"consumer_secret\":\"s\","
                        + "\"access_token\":\"t\",\"access_token_secret\":\"ts\"}", TwitterReference.class);
        List<String> texts = new ArrayList<>();
        LoadTweetsTask task = new LoadTweetsTask(activity, false, null, reference);
        // texts is filled only in onComplete. onFailure does nothing, so a failed load leaves the
        // list empty and the wait below never sees a text.
        task.setOnCompleteListener(new LoadTweetsTask.OnLoadCompleteListener() {
            @Override
            public void onComplete(List<Status> tweets) {
                for (Status tweet : tweets) {
                    texts.add(tweet.getText());
                }
            }

            @Override
            public void onFailure(String errorCode, String errorMessage) {
            }
        });
        // The result reaches texts only through the listener, so the method waits until the list
        // is not empty before returning it.
        task.execute();
        waitUntil("the tweets of " + hashtag, () -> !texts.isEmpty());
        return texts;
    }

    @Test
    public void theVideosOfThePlaylistShowAndATapPlaysOne() {
        MainActivity activity = open(8);
        waitUntil("the videos", () -> content(activity).contains("Workshop highlights"));
        assertTrue(content(activity).contains("Opening keynote (replay)"));
        // Module 8 shows the playlist's videos and must set the activity title to Videos.
        assertEquals("Videos", activity.getTitle().toString());

        ListView list = activity.findViewById(R.id.youtubes_listview);
        shadowOf(list).performItemClick(rowOf(list, "Opening keynote (replay)"));
        // The tap must start YoutubeActivity, whose WebView must last load the watch URL built
        // from the tapped video's id.
        Activity player = startedFrom(activity, YoutubeActivity.class);

        WebView web = player.findViewById(R.id.webview);
        assertEquals("https://www.youtube.com/watch?v=standin0001", shadowOf(web).getLastLoadedUrl());
    }
}
