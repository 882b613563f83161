/*
 * Shows the event's map locations as colored markers on a Google Map, with a list of the same
 * locations beside the map on two-pane layouts or toggled over it on phones. populateView adds a
 * child SupportMapFragment, asks for the map asynchronously and starts the web request for
 * location sections. Either one may finish first, because onMapReady loads markers only once
 * sections exist and loadLocations does nothing while the map is null. Three hash maps tie
 * markers, locations and pin colors together, so list taps, info windows and their popups can find
 * one another. Toggling a section in the right drawer rebuilds all markers and list rows.
 */
package com.taldavel.android.events.lib.fragments;

import android.Manifest;
import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.res.Configuration;
import android.graphics.Color;
import android.graphics.Point;
import android.location.Location;
import android.location.LocationManager;
import android.os.Bundle;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.view.MenuItemCompat;
import android.util.Log;
import android.view.Display;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.taldavel.android.events.lib.R;
import com.taldavel.android.events.lib.activities.MainActivity;
import com.taldavel.android.events.lib.adapters.GoogleMapListAdapter;
import com.taldavel.android.events.lib.adapters.RightNavDrawerMapListAdapter;
import com.taldavel.android.events.lib.cache.AppCache;
import com.taldavel.android.events.lib.model.Design;
import com.taldavel.android.events.lib.model.LocationSection;
import com.taldavel.android.events.lib.utils.Analytics;
import com.taldavel.android.events.lib.utils.UIUtil;
import com.taldavel.android.events.lib.webservice.requests.map.MapItemsRequest;
import com.google.android.gms.maps.CameraUpdate;
import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.OnMapReadyCallback;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.model.BitmapDescriptor;
import com.google.android.gms.maps.model.BitmapDescriptorFactory;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.LatLngBounds;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;
import com.readystatesoftware.systembartint.SystemBarTintManager;
import com.tbruyelle.rxpermissions.RxPermissions;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import rx.Subscription;
import rx.android.schedulers.AndroidSchedulers;
import rx.functions.Action1;

/**
 * GoogleMapFrag
 * <p/>
 * <p>
 * Shows a Google Map with all the locations of the location sections
 * </p>
 */

public class GoogleMapFrag extends CustomFrag implements AdapterView.OnItemClickListener {

    /**
     * Set in onAttach, which runs before onCreateView, so populateView can use it. The cast throws
     * ClassCastException if the host activity is not a MainActivity.
     */
    private MainActivity context;

    private SupportMapFragment mapFrag;
    /**
     * Null until onMapReady delivers the map, and every map call in this class is guarded by a
     * null check on it.
     */
    private GoogleMap gMap;

    private ListView listview;
    private GoogleMapListAdapter adapter;
    /**
     * Built in onCreate, which runs before onCreateView, so it already exists when populateView
     * calls fetchMapItems.
     */
    private MapItemsRequest mapItemsRequest;
    /**
     * Kept so onDestroyView can unsubscribe, which stops a late result from calling initView after
     * the views are gone.
     */
    private Subscription mapItemsSubscription;
    /**
     * Null until the request succeeds, and it stays null on error. The drawer adapter shares this
     * list, so activation flags flipped there are seen here.
     */
    private ArrayList<LocationSection> locationSections;
    /**
     * Set only when the location permissions are granted and a last fix exists, and otherwise left
     * null.
     */
    private Location currentLocation;
    /**
     * getInfoWindow reuses the cached popup while the info window of selectedMarker is still
     * shown. Both click paths reset popup to null so that the next call inflates a fresh one for
     * the new marker.
     */
    private View popup;
    private Marker selectedMarker;

    /**
     * When false, the list starts hidden and is hidden again after a list pick or a map type
     * change.
     */
    private boolean isTwoPane = false;
    private static final int CONNECTION_FAILURE_RESOLUTION_REQUEST = 9000;

    /**
     * Filled together with the two maps below, one entry per marker in loadLocations: marker to
     * location for the info window and its click, location to marker for list taps, and location
     * to pin color for tinting the popup icons.
     */
    private HashMap<Marker, com.taldavel.android.events.lib.model.Location> locationsHashmap = new HashMap<>();
    private HashMap<com.taldavel.android.events.lib.model.Location, Marker> markersHashmap = new HashMap<>();
    private HashMap<com.taldavel.android.events.lib.model.Location, Integer> colorsHashmap = new HashMap<>();


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setHasOptionsMenu(true);
        // The request is only built here; nothing is sent until fetchMapItems calls execute.
        mapItemsRequest = new MapItemsRequest(getActivity(), isForCatalog(), AppCache.getInstance().getConfId(isForCatalog()));
    }

    @Override
    void populateView(View v) {
        // Read from a resource so the layout variant decides whether the list is shown next to the
        // map.
        isTwoPane = context.getResources().getBoolean(R.bool.is_two_pane);

        // Init List Adapter
        adapter = new GoogleMapListAdapter(context, R.layout.item_google_map_location_row);

        // Google Map fragment
        mapFrag = SupportMapFragment.newInstance();
        // The map goes into a child transaction, so it lives inside this fragment's view.
        // getMapAsync returns at once, and the map arrives later through onMapReady.
        FragmentManager fm = getChildFragmentManager();
        FragmentTransaction fragmentTransaction =
                fm.beginTransaction();
        fragmentTransaction.add(R.id.map_container, mapFrag);
        fragmentTransaction.commit();


        // Init List View
        listview = (ListView) v.findViewById(R.id.list);
        // List taps go to this fragment's onItemClick, which looks up the matching marker.
        listview.setOnItemClickListener(this);
        listview.setAdapter(adapter);

        // If not two pane set list visibility to gone - map only
        if (!isTwoPane) {
            listview.setVisibility(View.GONE);
        } else {
            listview.setVisibility(View.VISIBLE);
        }

        //Init google map, add to a layout
        setUpMapIfNeeded();
        // Runs alongside the map setup, and the null checks in onMapReady and loadLocations make
        // either completion order end with markers loaded.
        fetchMapItems();
    }

    /**
     * Loads the location sections and sets up the view once they arrive
     */
    private void fetchMapItems() {
        // The spinner is turned off either in initView on success or in the error callback.
        context.setSupportProgressBarIndeterminateVisibility(true);
        // observeOn moves both callbacks to the main thread, because they touch views and the map.
        mapItemsSubscription = mapItemsRequest.execute()
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Action1<List<LocationSection>>() {
                    @Override
                    public void call(List<LocationSection> locationSections) {
                        // Copies the result into a list this fragment owns. The section objects
                        // themselves are shared, so toggling them changes them in place.
                        GoogleMapFrag.this.locationSections = new ArrayList<>(locationSections);
                        initView();
                    }
                }, new Action1<Throwable>() {
                    @Override
                    public void call(Throwable throwable) {
                        // On failure only the spinner is cleared. locationSections stays null, so
                        // the menu later hides the section and list actions.
                        Log.e("GoogleMapsFrag", "Could't load map items", throwable);
                        context.setSupportProgressBarIndeterminateVisibility(false);
                    }
                });
    }


    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        context = (MainActivity) activity;
    }

    /**
     * Setup google map
     */
    private void setUpMapIfNeeded() {
        // Do a null check to confirm that we have not already instantiated the
        // map.
        if (gMap == null) {
            // onResume and populateView may both call this before the map arrives, so two
            // callbacks can be pending at once.
            mapFrag.getMapAsync(new OnMapReadyCallback() {
                @Override
                public void onMapReady(GoogleMap googleMap) {
                    // populateView and onResume may both ask while the map is pending; the first
                    // answer sets it up.
                    if (gMap != null) {
                        return;
                    }
                    // Assigned before setUpMap runs, because setUpMap and loadLocations both read
                    // the field rather than the parameter.
                    gMap = googleMap;
                    if (gMap != null) {
                        setUpMap();
                        if (locationSections != null) {
                            loadLocations();
                        }
                    }
                }
            });
        }
    }

    /**
     * Requires gMap to be non-null. It sets permissions, UI controls, the custom info window, the
     * click handlers and padding.
     */
    private void setUpMap() {
        // The my-location layer and the current location are set only when the request reports the
        // location permissions as granted. The other map settings apply either way.
        new RxPermissions(getActivity())
                .request(Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION)
                .subscribe(new Action1<Boolean>() {
                    @Override
                    public void call(Boolean granted) {
                        if (granted) {
                            // The permission answer can arrive after the user responds to a
                            // dialog, so currentLocation may still be null on the first info
                            // window click.
                            gMap.setMyLocationEnabled(true);
                            // The directions start from the last fix that any provider made.
                            currentLocation = ((LocationManager) context.getSystemService(Context.LOCATION_SERVICE))
                                    .getLastKnownLocation(LocationManager.PASSIVE_PROVIDER);
                        }
                    }
                });
        gMap.setIndoorEnabled(true);
        gMap.getUiSettings().setMyLocationButtonEnabled(true);
        gMap.getUiSettings().setCompassEnabled(true);

        // The adapter is an inner class and reads popup, selectedMarker and the hash maps of this
        // fragment.
        gMap.setInfoWindowAdapter(new LocatorInfoWindowAdapter(context.getLayoutInflater()));

        gMap.setOnMarkerClickListener(new GoogleMap.OnMarkerClickListener() {

            @Override
            public boolean onMarkerClick(Marker marker) {
                selectedMarker = marker;
                popup = null;
                // Returning false keeps the map's default marker handling, which centers on the
                // marker and opens its info window. That in turn calls getInfoWindow, which now
                // finds popup null and inflates a new one.
                return false;
            }

        });

        gMap.setOnInfoWindowClickListener(new GoogleMap.OnInfoWindowClickListener() {

            @Override
            public void onInfoWindowClick(Marker marker) {
                com.taldavel.android.events.lib.model.Location loc = locationsHashmap.get(marker);
                MarkerDialogFrag f = new MarkerDialogFrag();
                Bundle args = new Bundle();
                // The location goes into the dialog's arguments as a Serializable. The coordinates
                // below are added only when a fix is known, so the dialog has to handle their
                // absence.
                args.putSerializable("loc", loc);
                if (currentLocation != null) {
                    double currentLat = currentLocation.getLatitude();
                    double currentLon = currentLocation.getLongitude();
                    args.putDouble("currentLat", currentLat);
                    args.putDouble("currentLon", currentLon);
                }
                f.setArguments(args);
                FragmentManager fm = getFragmentManager();
                FragmentTransaction transaction = fm.beginTransaction();

                // show commits the given transaction itself, so no separate commit is needed.
                f.show(transaction, "loc");
            }

        });

        // Update GoogleMap margins
        SystemBarTintManager tintManager = new SystemBarTintManager(context);
        SystemBarTintManager.SystemBarConfig config = tintManager.getConfig();
        // The padding keeps the map's own controls clear of the translucent system bars. The top
        // inset includes the action bar (true), and the right and bottom insets cover the
        // navigation bar.
        gMap.setPadding(0, config.getPixelInsetTop(true), config.getPixelInsetRight(), config.getPixelInsetBottom());
    }


    @Override
    public void onPause() {
        super.onPause();
    }

    @Override
    public void onResume() {
        super.onResume();
        // For example, this gives "MainActivity/GoogleMapFrag" when hosted by MainActivity.
        final String screenName = getActivity().getClass().getSimpleName() + "/" + this.getClass().getSimpleName();
        Analytics.sendScreenView(screenName, context);
        // Retries getting the map on each resume while gMap is still null. The early return in
        // onMapReady keeps the setup to one run.
        setUpMapIfNeeded();
    }

    @SuppressLint("NewApi")
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // attachToRoot is false because the fragment framework adds the returned view to the
        // container itself.
        View v = inflater.inflate(R.layout.frag_google_map, container, false);
        populateView(v);
        return v;
    }

    @Override
    public void onDestroyView() {
        if (mapItemsSubscription != null) {
            mapItemsSubscription.unsubscribe();
        }
        super.onDestroyView();
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View v, int pos, long id) {
        listview.setSelection(pos);
        listview.setItemChecked(pos, true);
        adapter.setSelectedItem(pos);
        adapter.notifyDataSetChanged();
        com.taldavel.android.events.lib.model.Location loc = adapter.getItem(pos);
        LatLng coordinate = new LatLng(loc.getPosition().getLatitude(), loc.getPosition().getLongitude());

        if (gMap != null) {
            gMap.animateCamera(CameraUpdateFactory.newLatLngZoom(coordinate, 16f));
        }

        // If not two pane list hide it
        if (!isTwoPane) {
            // On phones the list overlays the map, so it is hidden to reveal the zoomed marker.
            listview.setVisibility(View.GONE);
        }

        // Open marker info window
        Marker m = markersHashmap.get(loc);
        // Mirrors the marker click handler: resetting popup makes getInfoWindow build a fresh view
        // for this marker instead of reusing the previous one.
        selectedMarker = m;
        popup = null;
        m.showInfoWindow();
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        getActivity().getMenuInflater().inflate(R.menu.google_map_actions, menu);

        // Menu Items
        MenuItem mapTypeItem = menu.findItem(R.id.action_map_type);
        MenuItem locationSectionsItem = menu.findItem(R.id.action_location_sections);
        MenuItem listItem = menu.findItem(R.id.action_show_list);


        // Hide Location Sections and List icon if no
        // location sections are returned
        if (locationSections != null && locationSections.size() > 0) {
            locationSectionsItem.setVisible(true);
            listItem.setVisible(true);
        } else {
            locationSectionsItem.setVisible(false);
            listItem.setVisible(false);
            // If phone and location sections are empty
            if (!isTwoPane && listview != null) {
                listview.setVisibility(View.GONE);
            }

        }

        // Customize icon color
        int iconColor = Color.WHITE;
        Design d = null;
        if (AppCache.getInstance().getConfig() != null) {
            d = AppCache.getInstance().getConfig().getDesign();
        }
        if (d != null) {
            try {
                iconColor = Color.parseColor(d.getNavigationBarTitleColor());
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        // Tints the shared drawable resources, so every place that uses these icons gets the nav
        // bar title color.
        UIUtil.colorizeIcon(R.drawable.ic_action_filter, iconColor, context);
        UIUtil.colorizeIcon(R.drawable.ic_action_map_type, iconColor, context);
        UIUtil.colorizeIcon(R.drawable.ic_action_list, iconColor, context);

        // Show if room
        MenuItemCompat.setShowAsAction(mapTypeItem, MenuItemCompat.SHOW_AS_ACTION_IF_ROOM);
        
        // Always show
        MenuItemCompat.setShowAsAction(locationSectionsItem, MenuItemCompat.SHOW_AS_ACTION_ALWAYS);
        MenuItemCompat.setShowAsAction(listItem, MenuItemCompat.SHOW_AS_ACTION_ALWAYS);

        MenuItem mapTypeNormal = menu.findItem(R.id.map_type_normal);
        MenuItem mapTypeTerrain = menu.findItem(R.id.map_type_terrain);
        MenuItem mapTypeHybrid = menu.findItem(R.id.map_type_hybrid);
        MenuItem mapTypeSatellite = menu.findItem(R.id.map_type_satellite);
        if (gMap != null) {
            // Checks the radio item that matches the current map type. Nothing is checked while
            // the map is null or for a type not listed here.
            switch (gMap.getMapType()) {
                case GoogleMap.MAP_TYPE_NORMAL:
                    mapTypeNormal.setChecked(true);
                    break;
                case GoogleMap.MAP_TYPE_SATELLITE:
                    mapTypeSatellite.setChecked(true);
                    break;
                case GoogleMap.MAP_TYPE_TERRAIN:
                    mapTypeTerrain.setChecked(true);
                    break;
                case GoogleMap.MAP_TYPE_HYBRID:
                    mapTypeHybrid.setChecked(true);
                    break;
            }
        }

        // Returning false lets the click continue to onOptionsItemSelected, which ignores these
        // ids. Each listener captures its own MenuItem local so it can mark itself checked.
        mapTypeNormal.setOnMenuItemClickListener(new MenuItem.OnMenuItemClickListener() {

            @Override
            public boolean onMenuItemClick(MenuItem item) {
                if (gMap != null) {
                    gMap.setMapType(GoogleMap.MAP_TYPE_NORMAL);
                }
                if (!isTwoPane) {
                    listview.setVisibility(View.GONE);
                }
                mapTypeNormal.setChecked(true);
                return false;
            }

        });

        mapTypeTerrain.setOnMenuItemClickListener(new MenuItem.OnMenuItemClickListener() {

            @Override
            public boolean onMenuItemClick(MenuItem item) {
                if (gMap != null) {
                    gMap.setMapType(GoogleMap.MAP_TYPE_TERRAIN);
                }
                if (!isTwoPane) {
                    listview.setVisibility(View.GONE);
                }
                mapTypeTerrain.setChecked(true);
                return false;
            }

        });

        mapTypeHybrid.setOnMenuItemClickListener(new MenuItem.OnMenuItemClickListener() {

            @Override
            public boolean onMenuItemClick(MenuItem item) {
                if (gMap != null) {
                    gMap.setMapType(GoogleMap.MAP_TYPE_HYBRID);
                }
                if (!isTwoPane) {
                    listview.setVisibility(View.GONE);
                }
                mapTypeHybrid.setChecked(true);
                return false;
            }

        });

        mapTypeSatellite.setOnMenuItemClickListener(new MenuItem.OnMenuItemClickListener() {

            @Override
            public boolean onMenuItemClick(MenuItem item) {
                if (gMap != null) {
                    gMap.setMapType(GoogleMap.MAP_TYPE_SATELLITE);
                }
                if (!isTwoPane) {
                    listview.setVisibility(View.GONE);
                }
                mapTypeSatellite.setChecked(true);
                return false;
            }

        });
        super.onCreateOptionsMenu(menu, inflater);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        int itemId = item.getItemId();
        // Opens or closes the right drawer holding the section toggles that initView set up.
        if (itemId == R.id.action_location_sections) {
            context.toggleRightDrawer();
        } else if (itemId == R.id.action_show_list) {
            // isShown is false also when an ancestor is hidden, and in that case the list is made
            // visible.
            if (listview.isShown()) {
                listview.setVisibility(View.GONE);
            } else {
                listview.setVisibility(View.VISIBLE);
            }

        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onPrepareOptionsMenu(Menu menu) {
        super.onPrepareOptionsMenu(menu);
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
    }

    @SuppressLint("NewApi")
    private void loadLocations() {
        com.taldavel.android.events.lib.model.Location oneLocation = null;
        int totalCount = 0;
        if (gMap != null) {
            gMap.clear();
            adapter.clear();

            LatLngBounds.Builder builder = new LatLngBounds.Builder();

            // Loop Through Active Location Sections
            List<com.taldavel.android.events.lib.model.Location> list;
            for (LocationSection section : locationSections) {

                // Make sure section is activated
                // and list is not empty
                if (section.getDependencies("map_locations") != null && !section.getDependencies("map_locations").isEmpty()) {
                    if (section.isActivated()) {
                        // The cast through the raw List reinterprets the dependency list. An
                        // element that is not a Location would throw ClassCastException in the
                        // loop below.
                        list = (List<com.taldavel.android.events.lib.model.Location>) (List) section.getDependencies("map_locations");
                        for (com.taldavel.android.events.lib.model.Location loc : list) {
                            ++totalCount;
                            oneLocation = loc;
                            adapter.add(loc);
                            LatLng latLng = new LatLng(loc.getPosition().getLatitude(), loc.getPosition().getLongitude());
                            // Custom Marker color
                            int pincolor = Color.BLACK;
                            try {
                                pincolor = Color.parseColor(section.getPincolor());
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                            // Default markers take only a hue, so saturation and brightness are
                            // dropped. For example "#FF0000" gives hue 0, a red pin, and the black
                            // fallback also gives hue 0, a red pin.
                            float[] hsv = new float[3];
                            Color.colorToHSV(pincolor, hsv);
                            BitmapDescriptor pin = BitmapDescriptorFactory.defaultMarker(hsv[0]);

                            Marker m = gMap.addMarker(new MarkerOptions()
                                    .position(latLng)
                                    .title(loc.getName())
                                    .snippet(loc.getPosition().getAddress())
                                    .icon(pin));

                            // Every added marker extends the bounds, and totalCount below
                            // guarantees build is only called when at least one point was
                            // included.
                            builder.include(m.getPosition());

                            // Store Marker and Locations References
                            locationsHashmap.put(m, loc);
                            markersHashmap.put(loc, m);
                            colorsHashmap.put(loc, pincolor);
                        }
                    }
                }
            }

            // Move camera to see results
            if (totalCount > 0) {
                CameraUpdate cu;
                LatLngBounds bounds = builder.build();
                int padding = UIUtil.getPixelFromDp(130, context);
                // The full display size is passed, because newLatLngBounds with an explicit width
                // and height does not need the map view to be laid out yet.
                Display display = context.getWindowManager().getDefaultDisplay();
                Point size = new Point();
                display.getSize(size);
                int width = size.x;
                int height = size.y;

                // A single point has zero-size bounds, so a fixed zoom of 15 is used instead of
                // fitting them.
                if (totalCount == 1) {
                    LatLng latLng = new LatLng(oneLocation.getPosition().getLatitude(), oneLocation.getPosition().getLongitude());
                    cu = CameraUpdateFactory.newLatLngZoom(latLng, 15f);
                } else {
                    cu = CameraUpdateFactory.newLatLngBounds(bounds, width, height, padding);
                }
                gMap.moveCamera(cu);
            }

            // Notify adapter
            adapter.notifyDataSetChanged();
        }
    }

    /**
     * Sets up the right drawer with the location sections and loads the locations
     */
    private void initView() {
        // Hides the spinner first. When no sections came back it returns early, leaving the right
        // drawer locked and the menu as it was.
        context.setSupportProgressBarIndeterminateVisibility(false);
        if (locationSections == null || locationSections.isEmpty()) {
            return;
        }

        // Set drawer adapter and listener

        context.unlockRightDrawer();

        // Show/ Hide Onboard Config drawer right showcase
        if (context instanceof MainActivity) {
            ((MainActivity) context).showcaseRightDrawerMenu("isFirstRun_showcase_drawer_right_map");
        }

        // The drawer adapter receives the same list instance, so a toggled flag is seen by both
        // the drawer and loadLocations.
        context.getRightDrawerList().setAdapter(new RightNavDrawerMapListAdapter(context,
                R.layout.item_nav_drawer_right_map, locationSections));

        context.getRightDrawerList().setOnItemClickListener(
                new AdapterView.OnItemClickListener() {
                    @Override
                    public void onItemClick(AdapterView<?> parent, View view, int pos, long id) {
                        // Invert location section activated and reload location
                        if (locationSections.get(pos) != null) {
                            // Flips the section's flag, then colors the row indicator with the
                            // section pin color when it is on (if that color parses) and light
                            // gray when it is off, and then rebuilds all markers.
                            boolean activated = locationSections.get(pos).isActivated();
                            locationSections.get(pos).setActivated(!activated);

                            View indicator = view
                                    .findViewById(R.id.indicator);
                            if (locationSections.get(pos).isActivated()) {
                                if (locationSections.get(pos).getPincolor() != null) {
                                    try {
                                        indicator.setBackgroundColor(Color.parseColor(locationSections.get(pos).getPincolor()));
                                    } catch (Exception e) {
                                        e.printStackTrace();
                                    }
                                }
                            } else {
                                indicator.setBackgroundColor(Color.LTGRAY);
                            }

                            loadLocations();
                        }
                    }
                }

        );

        // Force action buttons update
        context.supportInvalidateOptionsMenu();
        loadLocations();
    }


    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
    }

    /**
     * A non-static inner class, so it can share popup, selectedMarker and the hash maps with the
     * fragment.
     */
    class LocatorInfoWindowAdapter implements GoogleMap.InfoWindowAdapter {
        LayoutInflater inflater = null;

        LocatorInfoWindowAdapter(LayoutInflater inflater) {
            this.inflater = inflater;
        }

        @Override
        public View getInfoWindow(Marker marker) {
            // Reuse the current popup while its info window is still shown
            if (selectedMarker != null && selectedMarker.isInfoWindowShown()) {
                return popup;
            }
            // Inflated without a parent, because the map renders this view by itself.
            popup = context.getLayoutInflater().inflate(R.layout.info_window_map, null);

            com.taldavel.android.events.lib.model.Location loc = locationsHashmap.get(marker);

            // Outlets
            TextView titleTv = (TextView) popup.findViewById(R.id.title);
            TextView snippetTv = (TextView) popup.findViewById(R.id.snippet);
            ImageView phoneBtn = (ImageView) popup.findViewById(R.id.phone_btn);
            ImageView directionsBtn = (ImageView) popup.findViewById(R.id.directions);

            titleTv.setText(loc.getName());
            snippetTv.setText(loc.getPosition().getAddress());

            // Both icons are tinted with the pin color stored for the location, so the popup
            // matches the marker. The Integer from the map is unboxed here.
            UIUtil.colorizeIcon(R.drawable.ic_directions_plain, colorsHashmap.get(loc), directionsBtn);
            UIUtil.colorizeIcon(R.drawable.ic_phone_plain, colorsHashmap.get(loc), phoneBtn);

            return popup;
        }

        @Override
        public View getInfoContents(Marker marker) {
            // Never reached for markers of this map, because getInfoWindow above returns a view
            // whenever it does not throw.
            return null;
        }
    }
}
