/*
 * Robolectric tests of the speakers module, the speaker screen and the home module, run on a
 * screen tall enough for every row to be laid out. The helpers chain together: openModule starts
 * MainActivity, chooses a module and waits for a text; tapSpeaker finds a speaker's row and
 * returns the intent it records; openSpeaker builds SpeakerActivity from that intent and waits for
 * the name. The tests check the list's texts after search and sorting, the sort choice kept in
 * shared preferences, the favourite sent to the backend, the intents a speaker's rows record and
 * the tiles of the home mosaic.
 */
package com.taldavel.android.events.test;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.provider.ContactsContract;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.SearchView;
import android.support.v7.widget.Toolbar;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.taldavel.android.events.lib.R;
import com.taldavel.android.events.lib.activities.MainActivity;
import com.taldavel.android.events.lib.activities.OrganizationActivity;
import com.taldavel.android.events.lib.activities.SpeakerActivity;
import com.taldavel.android.events.lib.activities.SpeakerSessionsActivity;
import com.taldavel.android.events.lib.cache.AppCache;
import com.taldavel.android.events.lib.model.Item;
import com.taldavel.android.events.lib.model.Organization;
import com.taldavel.android.events.lib.model.Speaker;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.annotation.Config;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * The speakers list (module 1), a speaker (SpeakerActivity) and the home mosaic (module 99).
 * A tall screen lets the whole list show.
 */
@Config(qualifiers = "h900dp")
public class SpeakersTest extends EventsAppTest {

    /**
     * The text waited for also serves as the wait's label.
     */
    private static MainActivity openModule(int moduleType, String shown) {
        MainActivity activity = openModule(startMain(), moduleType);
        waitUntil(shown, () -> shownTexts(activity.findViewById(R.id.content_frame)).contains(shown));
        return activity;
    }

    private static ListView speakersList(MainActivity activity) {
        return activity.findViewById(R.id.speakers_list);
    }

    /** Taps the sort choice in the action bar's sort menu. */
    private static void sortBy(MainActivity activity, int id) {
        // menuItem is called for the sort entry before the chosen id is run through the toolbar's
        // menu with no flags.
        menuItem(activity, R.id.action_sort);
        ((Toolbar) activity.findViewById(R.id.action_bar)).getMenu().performIdentifierAction(id, 0);
    }

    /** Taps the list row that shows the speaker's name and returns the activity that it starts. */
    private static Intent tapSpeaker(MainActivity activity, String name) {
        ListView list = speakersList(activity);
        for (int i = 0; i < list.getCount(); i++) {
            // Each row holds an Item, and rows whose wrapped object is not a Speaker are skipped.
            Object speaker = ((Item<?>) list.getItemAtPosition(i)).getItemObject();
            if (speaker instanceof Speaker && name.equals(((Speaker) speaker).getName())) {
                shadowOf(list).performItemClick(i);
                // Robolectric only records the start, so the intent is returned for the caller to
                // build from or inspect.
                return shadowOf(activity).getNextStartedActivity();
            }
        }
        // Thrown when no row holds a speaker of that name.
        throw new AssertionError("no row for " + name);
    }

    private static SpeakerActivity openSpeaker(MainActivity activity, String name) {
        Intent intent = tapSpeaker(activity, name);
        SpeakerActivity speaker = Robolectric.buildActivity(SpeakerActivity.class, intent).setup().get();
        // The speaker counts as shown once the name is among the texts of its container.
        waitUntil("the speaker", () -> shownTexts(speaker.findViewById(R.id.speaker_container)).contains(name));
        return speaker;
    }

    @Test
    public void theSpeakersShowBySectionsASearchNarrowsThemAndATapOpensTheSpeaker() {
        MainActivity activity = openModule(1, "Ada Lovell");
        // Speakers come under single-letter sections, each followed by the speaker's name and job
        // line.
        assertEquals(Arrays.asList("L", "Ada Lovell", "CTO, Northwind Labs", "M", "Chloe Martin", "Designer, Northwind Labs",
                "O", "Ben Okafor", "Product lead, Bluewave"), shownTexts(speakersList(activity)));

        MenuItem search = menuItem(activity, R.id.action_search);
        // Expanding the search item gives its SearchView; the query is set unsubmitted, and three
        // letters leave a single speaker.
        search.expandActionView();
        ((SearchView) search.getActionView()).setQuery("chl", false);
        waitUntil("the search", () -> !shownTexts(speakersList(activity)).contains("Ada Lovell"));
        assertEquals(Arrays.asList("M", "Chloe Martin", "Designer, Northwind Labs"), shownTexts(speakersList(activity)));

        Intent started = tapSpeaker(activity, "Chloe Martin");
        assertEquals(SpeakerActivity.class.getName(), started.getComponent().getClassName());
        // The started intent carries the speaker with id 3 and the hasFavoriteSortType flag set to
        // true.
        assertEquals(3, ((Speaker) started.getSerializableExtra("speaker")).getId());
        assertTrue(started.getBooleanExtra("hasFavoriteSortType", false));
    }

    @Test
    public void sortingByCountryGroupsTheSpeakersUnderTheirCountries() {
        MainActivity activity = openModule(1, "Ada Lovell");
        sortBy(activity, R.id.by_country);

        waitUntil("the countries", () -> shownTexts(speakersList(activity)).contains("Canada"));
        // Sorted by country, the section headers become country names in alphabetical order.
        assertEquals(Arrays.asList("Canada", "Ada Lovell", "CTO, Northwind Labs", "France", "Chloe Martin", "Designer, Northwind Labs",
                "Nigeria", "Ben Okafor", "Product lead, Bluewave"), shownTexts(speakersList(activity)));
        // Row 0 is the first country's header, and its image must be shown with a drawable.
        ImageView flag = speakersList(activity).getChildAt(0).findViewById(R.id.img);
        assertEquals(View.VISIBLE, flag.getVisibility());
        assertNotNull(flag.getDrawable());
        assertEquals("country", activity.getSharedPreferences(activity.getPackageName(), Context.MODE_PRIVATE)
                .getString("speakers_sort_type", null));
    }

    @Test
    public void aFilterWithoutAMenuEntryIsLeftOutOfTheSortMenu() {
        MainActivity activity = startMain();
        // A filter with no matching menu entry is put first in the speaker module's filters before
        // the module opens.
        AppCache.getInstance().getConfig().getModuleByKey("speaker").getFilters().add(0, "seniority");
        openModule(activity, 1);
        // The name sort stays offered but is not marked as the chosen one.
        assertTrue(menuItem(activity, R.id.by_name).isVisible());
        assertFalse(menuItem(activity, R.id.by_name).isChecked());
    }

    @Test
    public void aRefreshThatFailsStopsItsSpinner() {
        withBackendDown(() -> {
            MainActivity activity = startMain();
            // With the backend down, a spoiled stored file and an emptied cache leave the refresh
            // nothing to load.
            spoilStoredFile(activity, "speakers.json");
            AppCache.getInstance().getResources("speakers").clear(); // nothing to fall back on
            openModule(activity, 1);
            settle();
            SwipeRefreshLayout pull = activity.findViewById(R.id.ptr_layout);
            // setRefreshing only shows the spinner and does not call the listener, so the listener
            // is read and called by hand below.
            pull.setRefreshing(true);
            try {
                // The listener lives in the private mListener field, reached by reflection.
                Field listener = SwipeRefreshLayout.class.getDeclaredField("mListener");
                listener.setAccessible(true);
                ((SwipeRefreshLayout.OnRefreshListener) listener.get(pull)).onRefresh(); // as a pull does
            } catch (ReflectiveOperationException e) {
                // A missing field fails the test here instead of letting it pass silently.
                throw new AssertionError(e);
            }
            // The failed refresh must end with the spinner off.
            waitUntil("the spinner to stop", () -> !pull.isRefreshing());
        });
    }

    @Test
    public void aFavouriteSpeakerIsSentToTheStandInAndShowsUnderTheFavourites() {
        MainActivity activity = openModule(1, "Ben Okafor");
        SpeakerActivity ben = openSpeaker(activity, "Ben Okafor");

        row(ben, "Add to favorites").performClick();
        // The backend keeps favourite ids per kind, and 2 is the speaker opened here.
        waitUntil("the favourite at the stand-in", () -> backend.favorites("speakers").contains(2));
        assertTrue(backend.recorded().stream().anyMatch(r -> r[1].endsWith("/conferences/1/speakers/2/add_favorite")));
        // The row's label flips once the favourite is added.
        assertNotNull(row(ben, "Remove from favorites"));

        sortBy(activity, R.id.by_favorites);
        waitUntil("the favourites", () -> !shownTexts(speakersList(activity)).contains("Ada Lovell"));
        // Sorted by favourites, only the favourite speaker shows, under its letter section.
        assertEquals(Arrays.asList("O", "Ben Okafor", "Product lead, Bluewave"), shownTexts(speakersList(activity)));

        row(ben, "Remove from favorites").performClick();
        // Removing the favourite must clear id 2 at the backend as well.
        waitUntil("the favourite removed at the stand-in", () -> !backend.favorites("speakers").contains(2));
    }

    @Test
    public void theSpeakerShowsThePersonAndItsRowsOpenWhatTheyName() {
        MainActivity activity = openModule(1, "Ada Lovell");
        SpeakerActivity ada = openSpeaker(activity, "Ada Lovell");

        List<String> texts = shownTexts(ada.findViewById(R.id.speaker_container));
        // The expected order is the name, the job line, the organisation, a page link built on the
        // backend's base URL, the phone and the mail, then the action rows and the closing
        // description.
        assertEquals(Arrays.asList("Ada Lovell", "CTO, Northwind Labs", "Northwind Labs", backend.baseUrl() + "/files/page.html",
                "+1 555 0101", "ada@example.org",
                "Sessions", "LinkedIn", "Add to contacts", "Share", "Add to favorites", "Ada speaks about mobile."), texts);
        assertEquals(View.VISIBLE, ada.findViewById(R.id.photo).getVisibility());

        row(ada, "Northwind Labs").performClick();
        Intent organization = shadowOf(ada).getNextStartedActivity();
        assertEquals(OrganizationActivity.class.getName(), organization.getComponent().getClassName());
        assertEquals("Northwind Labs", ((Organization) organization.getSerializableExtra("organization")).getName());

        row(ada, "Sessions").performClick();
        Intent sessions = shadowOf(ada).getNextStartedActivity();
        assertEquals(SpeakerSessionsActivity.class.getName(), sessions.getComponent().getClassName());
        // The Sessions row passes this speaker's two sessions as a serialized list.
        assertEquals(2, ((ArrayList<?>) sessions.getSerializableExtra("sessions")).size());

        row(ada, "Add to contacts").performClick();
        Intent contact = shadowOf(ada).getNextStartedActivity();
        // Add to contacts records the contacts insert action with the speaker's full name.
        assertEquals(ContactsContract.Intents.Insert.ACTION, contact.getAction());
        assertEquals("Ada Lovell", contact.getStringExtra(ContactsContract.Intents.Insert.NAME));

        row(ada, "Share").performClick();
        // Share records a chooser, and its wrapped send intent carries the speaker's description
        // as text.
        Intent share = shadowOf(ada).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, share.getAction());
        assertEquals("Ada speaks about mobile.", share.getStringExtra(Intent.EXTRA_TEXT));
    }

    @Test
    public void theHomeShowsTheBannerAndAMosaicWhoseTilesOpenTheSpeaker() {
        MainActivity activity = openModule(99, "Ada Lovell");
        ImageView banner = activity.findViewById(R.id.banner);
        // The banner's image loads after the module opens, so the test waits for a drawable.
        waitUntil("the banner", () -> banner.getDrawable() != null);

        ViewGroup quilt = activity.findViewById(R.id.quilt);
        List<String> tiles = shownTexts(quilt);
        assertTrue(tiles.containsAll(Arrays.asList("Ada Lovell", "Ben Okafor", "Chloe Martin")));
        List<String> mosaicColors = Arrays.asList("#0066a4", "#4a90d9", "#f5a623", "#7ed321");
        // The grid is the first child of the quilt's first child, and its children are the colour
        // patches and the tiles.
        ViewGroup grid = (ViewGroup) ((ViewGroup) quilt.getChildAt(0)).getChildAt(0);
        View tile = null;
        for (int i = 0; i < grid.getChildCount(); i++) {
            View patch = grid.getChildAt(i);
            if (patch.getBackground() instanceof ColorDrawable) {
                int color = ((ColorDrawable) patch.getBackground()).getColor();
                // Masking with 0xffffff drops the alpha byte, so an opaque 0xff0066a4 formats as
                // #0066a4 and must be one of the four palette colours.
                assertTrue(mosaicColors.contains(String.format("#%06x", color & 0xffffff)));
            } else if (tile == null) {
                // The first child without a colour background is taken as the speaker tile to tap.
                tile = patch;
            }
        }
        assertNotNull(tile);

        String name = ((TextView) tile.findViewById(R.id.name)).getText().toString();
        // Clicking the tile's image must open the speaker whose name the tile shows.
        tile.findViewById(R.id.img).performClick();
        Intent started = shadowOf(activity).getNextStartedActivity();
        assertEquals(SpeakerActivity.class.getName(), started.getComponent().getClassName());
        assertEquals(name, ((Speaker) started.getSerializableExtra("speaker")).getName());
        // A non-empty name stops the match above from passing on two blank names.
        assertFalse(name.isEmpty());
    }
}
