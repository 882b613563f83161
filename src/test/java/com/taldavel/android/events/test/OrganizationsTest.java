/*
 * Robolectric tests of the exhibitors and sponsors lists in MainActivity and of
 * OrganizationActivity. The local openModule starts main, opens a module and waits for a name in
 * the organizations list. tapOrganization finds a row by the Organization behind its Item and
 * returns the Intent the tap started, which openOrganization builds into an activity. Sorts are
 * fired through the action bar Toolbar's menu, then read back from the package's shared
 * preferences and from a second MainActivity. The favourite test checks the backend's record of
 * requests and its favourite sets.
 */
package com.taldavel.android.events.test;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.support.v7.widget.SearchView;
import android.support.v7.widget.Toolbar;
import android.view.MenuItem;
import android.view.View;
import android.widget.ListView;

import com.taldavel.android.events.lib.App;
import com.taldavel.android.events.lib.R;
import com.taldavel.android.events.lib.activities.FloorplanActivity;
import com.taldavel.android.events.lib.activities.MainActivity;
import com.taldavel.android.events.lib.activities.OrganizationActivity;
import com.taldavel.android.events.lib.activities.SpeakerActivity;
import com.taldavel.android.events.lib.model.Floorplan;
import com.taldavel.android.events.lib.model.Item;
import com.taldavel.android.events.lib.model.Organization;
import com.taldavel.android.events.lib.model.Speaker;

import org.junit.Test;
import org.robolectric.Robolectric;

import java.util.Arrays;

/**
 * The exhibitors (module 11) and sponsors (module 3) lists and an organization
 * (OrganizationActivity).
 */
public class OrganizationsTest extends EventsAppTest {

    /**
     * This overload of the inherited openModule adds a wait for the given text, so each caller
     * starts from a loaded list.
     */
    private static MainActivity openModule(int moduleType, String shown) {
        MainActivity activity = openModule(startMain(), moduleType);
        waitUntil(shown, () -> shownTexts(list(activity)).contains(shown));
        return activity;
    }

    private static ListView list(MainActivity activity) {
        return activity.findViewById(R.id.organizations_list);
    }

    /** Taps the sort choice in the action bar's sort menu. */
    private static void sortBy(MainActivity activity, int id) {
        // The sort item must be visible before the choice is fired. performIdentifierAction with
        // flags 0 runs the item with that id on the Toolbar's menu, as a tap would.
        assertTrue(menuItem(activity, R.id.action_sort).isVisible());
        ((Toolbar) activity.findViewById(R.id.action_bar)).getMenu().performIdentifierAction(id, 0);
    }

    /** Taps the row of the organization and returns the activity that it starts. */
    private static Intent tapOrganization(MainActivity activity, String name) {
        ListView list = list(activity);
        for (int i = 0; i < list.getCount(); i++) {
            // Rows hold Item wrappers. A row whose item object is not an Organization is skipped,
            // and only an exact name match is clicked.
            Object org = ((Item<?>) list.getItemAtPosition(i)).getItemObject();
            if (org instanceof Organization && name.equals(((Organization) org).getName())) {
                shadowOf(list).performItemClick(i);
                // Only the first match is clicked and its Intent returned, and a name with no row
                // throws AssertionError.
                return shadowOf(activity).getNextStartedActivity();
            }
        }
        throw new AssertionError("no row for " + name);
    }

    private static OrganizationActivity openOrganization(MainActivity activity, String name) {
        Intent intent = tapOrganization(activity, name);
        assertEquals(OrganizationActivity.class.getName(), intent.getComponent().getClassName());
        // The activity is built from the tapped Intent so that it gets the same organization
        // extra. The wait covers details that arrive after setup.
        OrganizationActivity org = Robolectric.buildActivity(OrganizationActivity.class, intent).setup().get();
        waitUntil("the organization", () -> shownTexts(org.findViewById(R.id.organization_container)).contains(name));
        return org;
    }

    @Test
    public void theExhibitorsShowByLetterASearchNarrowsThemAndATapOpensTheExhibitor() {
        MainActivity activity = openModule(11, "Northwind Labs");
        // By default exhibitors are grouped under the first letter of their names, and each name
        // is followed by its booth label.
        assertEquals(Arrays.asList("B", "Bluewave", "Booth : B4", "N", "Northwind Labs", "Booth : A1"), shownTexts(list(activity)));

        MenuItem search = menuItem(activity, R.id.action_search);
        search.expandActionView();
        ((SearchView) search.getActionView()).setQuery("nor", false);
        waitUntil("the search", () -> !shownTexts(list(activity)).contains("Bluewave"));
        assertEquals(Arrays.asList("N", "Northwind Labs", "Booth : A1"), shownTexts(list(activity)));

        Intent started = tapOrganization(activity, "Northwind Labs");
        assertEquals(OrganizationActivity.class.getName(), started.getComponent().getClassName());
        // The Organization travels as the serializable organization extra, and the tapped one has
        // id 1.
        assertEquals(1, ((Organization) started.getSerializableExtra("organization")).getId());
    }

    @Test
    public void theCategoriesSortGroupsExhibitorsUnderTheirCategoriesAndIsKept() {
        MainActivity activity = openModule(11, "Northwind Labs");
        // The categories sort must regroup the exhibitors under category names and store
        // categories under exhibitors_sort_type.
        sortBy(activity, R.id.by_categories);

        waitUntil("the categories", () -> shownTexts(list(activity)).contains("Software"));
        assertEquals(Arrays.asList("Hardware", "Bluewave", "Booth : B4", "Software", "Northwind Labs", "Booth : A1"),
                shownTexts(list(activity)));
        assertEquals("categories", activity.getSharedPreferences(activity.getPackageName(), Context.MODE_PRIVATE)
                .getString("exhibitors_sort_type", null));

        // A fresh MainActivity must restore the stored sort, giving the same grouping with the
        // by_categories item checked.
        MainActivity again = openModule(11, "Northwind Labs");
        assertEquals(Arrays.asList("Hardware", "Bluewave", "Booth : B4", "Software", "Northwind Labs", "Booth : A1"),
                shownTexts(list(again)));
        assertTrue(menuItem(again, R.id.by_categories).isChecked());

        MenuItem search = menuItem(again, R.id.action_search);
        search.expandActionView();
        ((SearchView) search.getActionView()).setQuery("nor", false);
        waitUntil("the search", () -> !shownTexts(list(again)).contains("Bluewave"));
        assertEquals(Arrays.asList("Software", "Northwind Labs", "Booth : A1"), shownTexts(list(again)));
    }

    @Test
    public void theSponsorsShowUnderTheirLevelsAndATapOpensTheSponsor() {
        MainActivity activity = openModule(3, "Silver");
        // Only the two level names are direct texts of the list, yet it holds five items.
        // Positions 0 and 3 are the levels, 1 and 2 are the sponsors of the first level, and 4 is
        // the only sponsor of the second.
        assertEquals(Arrays.asList("Gold", "Silver"), shownTexts(list(activity)));
        // Within a level the sponsors follow their sponsor_level_sort, not their names.
        ListView list = list(activity);
        assertEquals(5, list.getCount());
        assertEquals("Northwind Labs", ((Organization) ((Item<?>) list.getItemAtPosition(1)).getItemObject()).getName());
        assertEquals("Bluewave", ((Organization) ((Item<?>) list.getItemAtPosition(2)).getItemObject()).getName());
        assertEquals("Maple Print", ((Organization) ((Item<?>) list.getItemAtPosition(4)).getItemObject()).getName());

        Intent started = tapOrganization(activity, "Maple Print");
        assertEquals(OrganizationActivity.class.getName(), started.getComponent().getClassName());
        // The tapped sponsor must arrive as the organization extra with id 3.
        assertEquals(3, ((Organization) started.getSerializableExtra("organization")).getId());
    }

    @Test
    public void anOrganizationShowsItsDirectoryDetailsAndItsRowsOpenWhatTheyName() {
        MainActivity activity = openModule(11, "Northwind Labs");
        OrganizationActivity org = openOrganization(activity, "Northwind Labs");

        // The screen is titled Organization. It lists name, subtitle, description, web page, two
        // phone numbers, email, address, a social link, two custom fields, the booth and two
        // people, in that order.
        assertEquals("Organization", org.getSupportActionBar().getTitle().toString());
        // The page URL is built from the backend's base URL, so the expected text matches wherever
        // the backend runs.
        String page = backend.baseUrl() + "/files/page.html";
        assertEquals(Arrays.asList("Northwind Labs", "Mobile tools", "Northwind Labs makes mobile tools.",
                page, "+1 555 0201", "+1 555 0301", "contact1@example.org", "100 Front St W, Toronto", "LinkedIn",
                "Employees: 10-50", "Quality standards: ISO 9001", "Booth : A1", "Ada Lovell", "Chloe Martin"),
                shownTexts(org.findViewById(R.id.organization_container)));

        // Each row opens what it names: the page as ACTION_VIEW with that URL, the booth as
        // FloorplanActivity with a Floorplan extra, and a person as SpeakerActivity with Speaker
        // id 3. Each Intent is taken from the queue before the next click.
        row(org, page).performClick();
        Intent web = shadowOf(org).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, web.getAction());
        assertEquals(page, web.getDataString());

        row(org, "Booth : A1").performClick();
        Intent booth = shadowOf(org).getNextStartedActivity();
        assertEquals(FloorplanActivity.class.getName(), booth.getComponent().getClassName());
        assertEquals("Main hall", ((Floorplan) booth.getSerializableExtra("floorplan")).getTitle());

        row(org, "Chloe Martin").performClick();
        Intent speaker = shadowOf(org).getNextStartedActivity();
        assertEquals(SpeakerActivity.class.getName(), speaker.getComponent().getClassName());
        assertEquals(3, ((Speaker) speaker.getSerializableExtra("speaker")).getId());
    }

    @Test
    public void aFavouriteExhibitorIsSentToTheStandInAndShowsUnderTheFavouritesSort() {
        // Exhibitor favourites are switched on in the app config before the module opens, so the
        // organization screen offers the favourite row.
        App.getConfig().hasExhibitorsFavorite(true);
        MainActivity exhibitors = openModule(11, "Bluewave");
        OrganizationActivity bluewave = openOrganization(exhibitors, "Bluewave");

        // Adding must send a request ending in add_favorite for item 2, so the backend lists 2
        // among organization_items. The row then reads Remove from favorites.
        row(bluewave, "Add organization to favorites").performClick();
        waitUntil("the favourite at the stand-in", () -> backend.favorites("organization_items").contains(2));
        assertTrue(backend.recorded().stream().anyMatch(r -> r[1].endsWith("/conferences/1/organization/items/2/add_favorite")));
        assertNotNull(row(bluewave, "Remove from favorites"));

        // The favourites sort then lists only that exhibitor under its letter, with the star
        // visible on child 1, the row after the header.
        sortBy(exhibitors, R.id.by_favorites);
        waitUntil("the favourites", () -> !shownTexts(list(exhibitors)).contains("Northwind Labs"));
        assertEquals(Arrays.asList("B", "Bluewave", "Booth : B4"), shownTexts(list(exhibitors)));
        assertEquals(View.VISIBLE, list(exhibitors).getChildAt(1).findViewById(R.id.star).getVisibility());

        // Removing must take item 2 out of the backend's organization_items favourites.
        row(bluewave, "Remove from favorites").performClick();
        waitUntil("the favourite removed at the stand-in", () -> !backend.favorites("organization_items").contains(2));
    }
}
