// Stand-in for Google Play services' Marker: a marker kept by the stand-in GoogleMap. Its info
// window is "shown" by asking the map's InfoWindowAdapter for the view (the map keeps which one is
// open). Identity equality, as the project keys HashMaps by marker. Not the real library.
package com.google.android.gms.maps.model;

import com.google.android.gms.maps.GoogleMap;

public final class Marker {
    private final GoogleMap map;
    private final LatLng position;
    private final String title;
    private final String snippet;
    private final BitmapDescriptor icon;

    /** Made by GoogleMap.addMarker. */
    public Marker(GoogleMap map, MarkerOptions options) {
        this.map = map;
        this.position = options.position;
        this.title = options.title;
        this.snippet = options.snippet;
        this.icon = options.icon;
    }

    public LatLng getPosition() {
        return position;
    }

    /** For tests reading back the markers. */
    public String getTitle() {
        return title;
    }

    /** For tests reading back the markers. */
    public String getSnippet() {
        return snippet;
    }

    /** For tests reading back the markers; null when no icon was set. */
    public BitmapDescriptor getIcon() {
        return icon;
    }

    public void showInfoWindow() {
        map.showInfoWindow(this);
    }

    public boolean isInfoWindowShown() {
        return map.isInfoWindowShown(this);
    }
}
