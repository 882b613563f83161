// Stand-in for Google Play services' OnMapReadyCallback: the callback SupportMapFragment.getMapAsync
// hands the map to. Not the real library.
package com.google.android.gms.maps;

public interface OnMapReadyCallback {
    void onMapReady(GoogleMap googleMap);
}
