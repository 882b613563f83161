/*
 * Runs the app in catalogue mode, which is switched on through the events.catalogue property for
 * this class and cleared after it. It checks the tabbed screens: the tab strip and the action
 * bar's navigation, the calendar and its event dialog, the conference list that loads one event's
 * modules, and the directory with the theme filter in the right drawer. startCatalogue waits for
 * the TabLayout to have tabs, and openTab clicks the tab view whose title matches. page finds the
 * pager's child fragment of a given class once it has a view, and most waits poll it.
 * MediaNavFrag's static lastSeenPage is reset to 0 after each test, so every test starts on the
 * first tab.
 */
package com.taldavel.android.events.test;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.support.design.widget.TabLayout;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.support.v7.app.ActionBar;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;

import com.taldavel.android.events.lib.R;
import com.taldavel.android.events.lib.activities.DirectoryItemActivity;
import com.taldavel.android.events.lib.activities.MainActivity;
import com.taldavel.android.events.lib.activities.WebViewActivity;
import com.taldavel.android.events.lib.cache.AppCache;
import com.taldavel.android.events.lib.fragments.AboutFrag;
import com.taldavel.android.events.lib.fragments.CalendarFrag;
import com.taldavel.android.events.lib.fragments.ConferencesFrag;
import com.taldavel.android.events.lib.fragments.DirectoryFrag;
import com.taldavel.android.events.lib.fragments.InformationsFrag;
import com.taldavel.android.events.lib.fragments.MediaNavFrag;
import com.taldavel.android.events.lib.fragments.NewsFrag;
import com.taldavel.android.events.lib.fragments.TwitterFrag;
import com.taldavel.android.events.lib.model.Module;
import com.taldavel.android.events.lib.model.Theme;

import org.junit.After;
import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * The catalogue mode (events.catalogue=true): the media tabs, the calendar, the conferences and
 * the directory.
 */
public class CatalogueTest extends EventsAppTest {

    /**
     * The base of the media host, read from a system property set outside this class. The expected
     * URLs are built from it.
     */
    private static final String HOST = System.getProperty("events.host");

    @BeforeClass
    public static void catalogueMode() {
        // Set once for the whole class before any test starts the app. It is cleared afterwards,
        // so other test classes run in conference mode.
        System.setProperty("events.catalogue", "true");
    }

    @AfterClass
    public static void conferenceMode() {
        System.clearProperty("events.catalogue");
    }

    /** MediaNavFrag keeps the last page seen for the life of the process, which a test is. */
    @After
    public void firstPage() throws Exception {
        // Reflection reaches the private static field; setInt is given null as the target because
        // the field is static.
        Field lastSeenPage = MediaNavFrag.class.getDeclaredField("lastSeenPage");
        lastSeenPage.setAccessible(true);
        lastSeenPage.setInt(null, 0);
    }

    private static MainActivity startCatalogue() {
        MainActivity activity = startMain();
        // The tab layout is looked up again on each check, since it may not exist yet right after
        // the activity starts.
        waitUntil("the tabs", () -> activity.findViewById(R.id.tabLayout) != null
                && ((TabLayout) activity.findViewById(R.id.tabLayout)).getTabCount() > 0);
        return activity;
    }

    /** Taps the tab of that title. */
    private static void openTab(MainActivity activity, String title) {
        TabLayout tabs = activity.findViewById(R.id.tabLayout);
        for (int i = 0; i < tabs.getTabCount(); i++) {
            // contentEquals compares the tab's CharSequence text. The click goes to the i-th view
            // inside the layout's first child, where the tab views sit in tab order.
            if (title.contentEquals(tabs.getTabAt(i).getText())) {
                ((ViewGroup) tabs.getChildAt(0)).getChildAt(i).performClick();
                return;
            }
        }
        // An unknown title fails at once instead of waiting for a tab that will not come.
        throw new AssertionError("no tab " + title);
    }

    /** The colour of the row's theme. */
    private static int themeColour(ListView list, int row) {
        // getChildAt counts the rows currently laid out on screen, not adapter positions, so the
        // list must be showing its top.
        return ((ColorDrawable) list.getChildAt(row).findViewById(R.id.theme).getBackground()).getColor();
    }

    private static View openDirectory(MainActivity activity) {
        openTab(activity, "Directory");
        // Waiting for a known entry, and not only for the fragment, makes sure the directory's
        // data has arrived before it is read.
        waitUntil("the directory", () -> page(activity, DirectoryFrag.class) != null
                && shownTexts(page(activity, DirectoryFrag.class).getView()).contains("Northwind Labs"));
        return page(activity, DirectoryFrag.class).getView();
    }

    /** The catalogue's page of that class, once the pager has made it. */
    private static <F extends Fragment> F page(MainActivity activity, Class<F> type) {
        // The catalogue screen in content_frame keeps its pages in its child fragment manager. A
        // fragment without a view, one the pager has not made yet, is passed over.
        for (Fragment fragment : activity.getSupportFragmentManager().findFragmentById(R.id.content_frame)
                .getChildFragmentManager().getFragments()) {
            if (type.isInstance(fragment) && fragment.getView() != null) {
                return type.cast(fragment);
            }
        }
        return null;
    }

    @Test
    public void aCatalogueStartShowsTheMediaTabs() {
        MainActivity activity = startCatalogue();
        assertEquals("Stand-in Events Catalogue", AppCache.getInstance().getCatalogueConfig().getName());
        // The order matters below: About is the sixth title, so it is index 5 in the action bar's
        // navigation.
        assertEquals(Arrays.asList("News", "Information", "Calendar", "Events", "Directory", "About", "Twitter"),
                shownTexts(activity.findViewById(R.id.tabLayout)));
        // The tabs' screens read the catalogue's data, from the media host.
        waitUntil("the news", () -> page(activity, NewsFrag.class) != null
                && shownTexts(page(activity, NewsFrag.class).getView()).contains("Registration is open"));
        waitUntil("the informations", () -> page(activity, InformationsFrag.class) != null
                && shownTexts(page(activity, InformationsFrag.class).getView()).contains("About the catalogue"));

        // The action bar's spinner follows the tabs.
        ActionBar bar = activity.getSupportActionBar();
        // Seven navigation items, one for each tab.
        assertEquals(7, bar.getNavigationItemCount());
        openTab(activity, "About");
        waitUntil("the catalogue's about page", () -> page(activity, AboutFrag.class) != null
                && shownTexts(page(activity, AboutFrag.class).getView()).contains("Stand-in Events Catalogue"));
        // Opening the About tab moved the action bar's selection to index 5.
        assertEquals(5, bar.getSelectedNavigationIndex());
        openTab(activity, "Twitter");
        waitUntil("the catalogue's tweets", () -> page(activity, TwitterFrag.class) != null
                && shownTexts(page(activity, TwitterFrag.class).getView()).contains("Doors open at 9:00 for #standinsummit"));
    }

    @Test
    public void theCalendarListsTheEventsByDateWithItsBannersAndATapShowsOne() {
        MainActivity activity = startCatalogue();
        openTab(activity, "Calendar");
        waitUntil("the calendar", () -> page(activity, CalendarFrag.class) != null
                && shownTexts(page(activity, CalendarFrag.class).getView()).contains("Winter meetup"));
        View calendar = page(activity, CalendarFrag.class).getView();
        ListView list = calendar.findViewById(R.id.list);
        assertEquals(3, list.getCount());
        // Each event row shows its day, month, title and city, so the first eight texts cover the
        // first two events in date order.
        assertEquals(Arrays.asList("20", "Jan.", "Winter meetup", "Montreal", "17", "Feb.", "Stand-in Summit 2027", "Toronto"),
                shownTexts(list).subList(0, 8));
        // The banners that the catalogue's banner module lists for the calendar.
        waitUntil("the banners", () -> calendar.findViewById(R.id.pager).getVisibility() == View.VISIBLE
                && ((ViewPager) calendar.findViewById(R.id.pager)).getAdapter().getCount() == 2);

        // Tapping row 0 opens the Winter meetup in a dialog that also shows "Meetups".
        shadowOf(list).performItemClick(0);
        waitUntil("the event", () -> ShadowDialog.getLatestDialog() != null
                && shownTexts(ShadowDialog.getLatestDialog().getWindow().getDecorView()).contains("An evening of short talks."));
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(shownTexts(dialog.getWindow().getDecorView()).contains("Meetups"));

        // The consult button starts WebViewActivity with the event's page, under the media host,
        // in the "url" extra.
        dialog.findViewById(R.id.consult).performClick();
        Intent started = shadowOf(activity).getNextStartedActivity();
        assertEquals(WebViewActivity.class.getName(), started.getComponent().getClassName());
        assertEquals(HOST + "/files/page.html", started.getStringExtra("url"));
    }

    @Test
    public void choosingAConferenceLoadsItsConfigurationAndModules() {
        MainActivity activity = startCatalogue();
        openTab(activity, "Events");
        waitUntil("the conferences", () -> page(activity, ConferencesFrag.class) != null
                && shownTexts(page(activity, ConferencesFrag.class).getView()).contains("Stand-in Summit 2027"));
        // Choosing the first conference loads its configuration into AppCache and refills the left
        // drawer with its modules. Both are checked straight away, without waiting.
        shadowOf((ListView) page(activity, ConferencesFrag.class).getView().findViewById(R.id.list)).performItemClick(0);

        assertEquals("Stand-in Summit 2027", AppCache.getInstance().getConfig().getName());
        List<String> modules = new ArrayList<>();
        for (int i = 0; i < activity.getLeftDrawerList().getCount(); i++) {
            modules.add(((Module) activity.getLeftDrawerList().getItemAtPosition(i)).getDisplay_name());
        }
        assertTrue(modules.toString(), modules.containsAll(Arrays.asList("Program", "Speakers", "Floor plans", "Sponsors")));
        // The Speakers row is found by name. Its screen is recognised by a speaker's surname, and
        // opening it also sets the activity title.
        int speakers = modules.indexOf("Speakers");
        shadowOf(activity.getLeftDrawerList()).performItemClick(speakers);
        waitUntil("the event's speakers", () -> shownTexts(activity.findViewById(R.id.content_frame)).stream()
                .anyMatch(text -> text.contains("Lovell")));
        assertEquals("Speakers", activity.getTitle().toString());
    }

    @Test
    public void theDirectoryListsTheEntriesByLetterAndATapShowsOne() {
        MainActivity activity = startCatalogue();
        View directory = openDirectory(activity);
        // Each letter header comes before its entries, and the entries are in alphabetical order.
        assertEquals(Arrays.asList("B", "Bluewave", "M", "Maple Print", "N", "Northwind Labs"), shownTexts(directory.findViewById(R.id.list)));

        ListView list = directory.findViewById(R.id.list);
        // Headers count as positions too: B, Bluewave, M, Maple Print, N, Northwind Labs puts
        // Northwind Labs at position 5.
        shadowOf(list).performItemClick(5);
        Intent started = shadowOf(activity).getNextStartedActivity();
        assertEquals(DirectoryItemActivity.class.getName(), started.getComponent().getClassName());
        // The detail activity is built from the recorded intent. Its organization container lists
        // these texts in this order, two of them taken from string resources.
        Activity item = Robolectric.buildActivity(DirectoryItemActivity.class, started).setup().get();
        assertEquals(Arrays.asList("Northwind Labs", "ISO 9001", "Northwind Labs makes mobile tools.", "100 Front St W, Toronto",
                "Front desk", "+1 555 0201", "+1 555 0301", HOST + "/files/page.html", "contact1@example.org",
                item.getString(R.string.label_add_to_contacts), item.getString(R.string.employees) + ": 10-50"),
                shownTexts(item.findViewById(R.id.organization_container)));
    }

    @Test
    public void theDirectoryShowsEveryEntryWhateverTheNewsThemesAndTheDrawerFollowsTheTab() {
        MainActivity activity = startCatalogue();
        ListView themes = activity.getRightDrawerList();
        waitUntil("the news themes", () -> themes.getCount() == 2 && "Speakers".equals(((Theme) themes.getItemAtPosition(1)).getTitle()));
        // The news theme switched off has the id of the directory's Hardware theme.
        shadowOf(themes).performItemClick(1);

        // The Speakers news theme is now switched off and shares its id with the directory's
        // Hardware theme, yet Bluewave is still listed: the news switch does not filter the
        // directory.
        View directory = openDirectory(activity);
        assertEquals(Arrays.asList("B", "Bluewave", "M", "Maple Print", "N", "Northwind Labs"), shownTexts(directory.findViewById(R.id.list)));
        // Opening the directory replaces the drawer's themes with the directory's. Going back to
        // News restores the news themes, with Speakers still switched off.
        waitUntil("the directory's themes", () -> "Hardware".equals(((Theme) themes.getItemAtPosition(1)).getTitle()));
        openTab(activity, "News");
        waitUntil("the news themes again", () -> "Speakers".equals(((Theme) themes.getItemAtPosition(1)).getTitle()));
        assertFalse(((Theme) themes.getItemAtPosition(1)).isActivated());
    }

    @Test
    public void theDirectoryDrawerHidesTheEntriesOfAThemeSwitchedOff() {
        MainActivity activity = startCatalogue();
        View directory = openDirectory(activity);
        // The news page's two themes fill the drawer first; the directory's follow.
        waitUntil("the directory's themes", () -> activity.getRightDrawerList().getCount() == 2
                && "Hardware".equals(((Theme) activity.getRightDrawerList().getItemAtPosition(1)).getTitle()));
        ListView list = directory.findViewById(R.id.list);

        // Switching the hardware theme off hides Bluewave; the rows show their theme's colour.
        shadowOf(activity.getRightDrawerList()).performItemClick(1);
        waitUntil("the software makers", () -> shownTexts(list).equals(Arrays.asList("M", "Maple Print", "N", "Northwind Labs")));
        // With Bluewave hidden, row 1 is Maple Print's entry and shows 0xff4a90d9. A second click
        // on the same drawer row switches Hardware back on, and row 1 becomes Bluewave, showing
        // 0xfff5a623.
        assertEquals(0xff4a90d9, themeColour(list, 1));
        shadowOf(activity.getRightDrawerList()).performItemClick(1);
        waitUntil("every entry", () -> shownTexts(list).equals(Arrays.asList("B", "Bluewave", "M", "Maple Print", "N", "Northwind Labs")));
        assertEquals(0xfff5a623, themeColour(list, 1));
    }
}
