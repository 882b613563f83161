/*
 * Drives the floor-plan and map modules from the main screen's left drawer and checks what they
 * show and which intents they start. openPlan waits for the plan list, checks its order, taps a
 * row and builds FloorplanActivity from the recorded intent. openMap grants location permissions,
 * opens module 4 and, through map and mapFragment, waits for the GoogleMap and its three markers.
 * The map tests then read markers, the info window, the "loc" dialog and the right drawer's
 * sections, all from the same activity.
 */
package com.taldavel.android.events.test;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.location.Location;
import android.location.LocationManager;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.Fragment;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.model.Marker;
import com.taldavel.android.events.lib.R;
import com.taldavel.android.events.lib.activities.FloorplanActivity;
import com.taldavel.android.events.lib.activities.MainActivity;
import com.taldavel.android.events.lib.model.LocationSection;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * The floor plans (module 2, FloorplanActivity) and the map (module 4).
 */
public class FloorplansAndMapTest extends EventsAppTest {

    /**
     * Overloads the base class's openModule by arity and starts a new main activity on each call,
     * so each test works on its own screen.
     */
    private static MainActivity openModule(int type) {
        return openModule(startMain(), type);
    }

    /** Opens the floor plans, sorted by title, and taps the row at the position. */
    private static FloorplanActivity openPlan(int position) {
        MainActivity activity = openModule(2);
        // Six texts mean all three rows are bound, each a title plus a level; checking the size
        // instead of one text keeps the wait from ending on a half-filled list.
        waitUntil("the floor plans", () -> activity.findViewById(R.id.floors_listview) != null
                && shownTexts(activity.findViewById(R.id.floors_listview)).size() == 6);
        ListView list = activity.findViewById(R.id.floors_listview);
        // The titles come sorted, each followed by its level, so position 1 is the second title,
        // "Main hall", which the first test relies on.
        assertEquals(Arrays.asList("Exhibition floor", "Level 0", "Main hall", "Level 1", "Workshop rooms", "Level 2"),
                shownTexts(list));

        // Under Robolectric the click only records the start, so the intent is read back and the
        // activity is built from it; this also proves the intent alone carries what the plan
        // screen needs.
        shadowOf(list).performItemClick(position);
        Intent intent = shadowOf(activity).getNextStartedActivity();
        assertEquals(FloorplanActivity.class.getName(), intent.getComponent().getClassName());
        return Robolectric.buildActivity(FloorplanActivity.class, intent).setup().get();
    }

    @Test
    public void theFloorPlansAreListedByTitleAndATapShowsThePlan() {
        FloorplanActivity plan = openPlan(1);

        assertEquals("Main hall", plan.getSupportActionBar().getTitle().toString());
        assertEquals(Arrays.asList("Main hall"), shownTexts(plan.findViewById(R.id.floorplan_container)));
    }

    @Test
    public void aPlansImageComesFromTheStandIn() {
        // Checked before opening, so that the later contains check can only pass through the
        // request this test causes.
        assertFalse(backend.served().contains("plan3.png"));
        FloorplanActivity plan = openPlan(0);
        ImageView img = plan.findViewById(R.id.img);

        waitUntil("the plan's image", () -> img.getDrawable() instanceof BitmapDrawable);
        assertTrue(backend.served().contains("plan3.png"));
        // The stand-in's images are 64 x 48.
        Bitmap bitmap = ((BitmapDrawable) img.getDrawable()).getBitmap();
        // A cross-multiplied ratio, so any scaling by the decoder still passes: for example 128 x
        // 96 gives 64 * 96 = 48 * 128 = 6144.
        assertEquals(64 * bitmap.getHeight(), 48 * bitmap.getWidth());
    }

    private static GoogleMap map(MainActivity activity) {
        waitUntil("the map fragment", () -> mapFragment(activity) != null);
        SupportMapFragment mapFrag = mapFragment(activity);
        List<GoogleMap> map = new ArrayList<>();
        // getMapAsync hands the map to a callback, so it is collected in a list that the lambda
        // can add to; waitUntil runs the main looper until the callback has fired.
        mapFrag.getMapAsync(map::add);
        waitUntil("the map", () -> !map.isEmpty());
        return map.get(0);
    }

    private static SupportMapFragment mapFragment(MainActivity activity) {
        // The map fragment sits inside the module's fragment in content_frame, so it is looked up
        // through that fragment's child manager; this returns null until the module's fragment is
        // attached.
        Fragment frag = activity.getSupportFragmentManager().findFragmentById(R.id.content_frame);
        return frag == null ? null : (SupportMapFragment) frag.getChildFragmentManager().findFragmentById(R.id.map_container);
    }

    private static List<String> titles(GoogleMap map) {
        List<String> titles = new ArrayList<>();
        for (Marker marker : map.getMarkers()) {
            titles.add(marker.getTitle());
        }
        return titles;
    }

    private static MainActivity openMap() {
        // Granted before the module opens, as the test below expects the my-location layer to be
        // on.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(
                Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION);
        MainActivity activity = openModule(4);
        GoogleMap map = map(activity);
        // Three markers: two in the first section and one hotel, as the section test shows when it
        // hides the first section.
        waitUntil("the markers", () -> map.getMarkers().size() == 3);
        return activity;
    }

    @Test
    public void theMapShowsAPinASectionColouredLocationAndItsInfoWindowOffersDirectionsAndACall() {
        MainActivity activity = openMap();
        GoogleMap map = map(activity);

        assertEquals(Arrays.asList("Toronto Convention Hall", "Workshop annex", "Harbour Hotel"), titles(map));
        assertEquals(5.6f, map.getMarkers().get(0).getIcon().getHue(), 0.5f);   // #e74c3c
        assertEquals(204.1f, map.getMarkers().get(2).getIcon().getHue(), 0.5f); // #3498db
        // The camera is moved exactly once when the markers are placed.
        assertEquals(1, map.getCameraUpdates().size());
        assertTrue(map.isMyLocationEnabled());

        Toolbar bar = activity.findViewById(R.id.action_bar);
        waitUntil("the map's menu", () -> bar.getMenu().findItem(R.id.map_type_satellite) != null);
        bar.getMenu().performIdentifierAction(R.id.map_type_satellite, 0);
        assertEquals(GoogleMap.MAP_TYPE_SATELLITE, map.getMapType());

        Marker hotel = map.getMarkers().get(2);
        map.performMarkerClick(hotel);
        // A marker click fills the info window view with the location's title and address.
        assertEquals(Arrays.asList("Harbour Hotel", "5 Harbour St, Toronto"), shownTexts(map.getInfoWindowView()));
        map.performInfoWindowClick(hotel);
        // The dialog is added by a fragment transaction that commits on the main looper, hence the
        // wait for its tag.
        waitUntil("the location's dialog", () -> activity.getSupportFragmentManager().findFragmentByTag("loc") != null);
        View dialog = ((DialogFragment) activity.getSupportFragmentManager().findFragmentByTag("loc")).getView();
        assertEquals(Arrays.asList("Directions", "+1 555 0503"), shownTexts(dialog));
        View directionsRow = findRow(dialog, dialog, "Directions");
        // The row must be laid out with a height and end inside the dialog's bounds, that is, be
        // visible without scrolling.
        assertTrue(directionsRow.getHeight() > 0 && directionsRow.getBottom() <= dialog.getHeight());

        tapRow(dialog, "Directions");
        Intent directions = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, directions.getAction());
        // With no last known location the directions intent is a geo URI holding the marker's
        // position to six decimals.
        assertTrue(directions.getDataString(), directions.getDataString().startsWith("geo:43.640000,-79.380000"));
        tapRow(dialog, "+1 555 0503");
        Intent call = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_DIAL, call.getAction());
        assertEquals("+1 555 0503", call.getData().getSchemeSpecificPart());
    }

    @Test
    public void theDirectionsStartFromTheDevicesLastKnownLocation() {
        // A last known location on the passive provider turns the directions into a maps URL whose
        // start is that location: 43.65 is written as 43.650000, and the destination is the hotel.
        Location here = new Location(LocationManager.PASSIVE_PROVIDER);
        here.setLatitude(43.65);
        here.setLongitude(-79.39);
        shadowOf((LocationManager) RuntimeEnvironment.getApplication().getSystemService(Context.LOCATION_SERVICE))
                .setLastKnownLocation(LocationManager.PASSIVE_PROVIDER, here);
        MainActivity activity = openMap();
        GoogleMap map = map(activity);

        map.performInfoWindowClick(map.getMarkers().get(2));
        waitUntil("the location's dialog", () -> activity.getSupportFragmentManager().findFragmentByTag("loc") != null);
        tapRow(((DialogFragment) activity.getSupportFragmentManager().findFragmentByTag("loc")).getView(), "Directions");
        assertEquals("https://maps.google.com/maps?saddr=43.650000,-79.390000&daddr=43.640000,-79.380000",
                shadowOf(activity).getNextStartedActivity().getDataString());
    }

    @Test
    public void switchingASectionOffInTheDrawerRemovesItsMarkers() {
        MainActivity activity = openMap();
        GoogleMap map = map(activity);
        ListView sections = activity.getRightDrawerList();
        List<String> names = new ArrayList<>();
        for (int i = 0; i < sections.getCount(); i++) {
            names.add(((LocationSection) sections.getItemAtPosition(i)).getName());
        }
        assertEquals(Arrays.asList("Venues", "Hotels"), names);

        // The first tap switches the first section off, leaving only the hotel's marker; a second
        // tap on the same row switches it back, restoring all 3.
        shadowOf(sections).performItemClick(0);
        assertEquals(Arrays.asList("Harbour Hotel"), titles(map));

        shadowOf(sections).performItemClick(0);
        assertEquals(3, map.getMarkers().size());
    }
}
