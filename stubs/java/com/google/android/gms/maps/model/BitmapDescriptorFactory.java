// Stand-in for Google Play services' BitmapDescriptorFactory: only defaultMarker(hue), as the
// project calls it. Not the real library.
package com.google.android.gms.maps.model;

public final class BitmapDescriptorFactory {
    private BitmapDescriptorFactory() {
    }

    public static BitmapDescriptor defaultMarker(float hue) {
        return new BitmapDescriptor(hue);
    }
}
