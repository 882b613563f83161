// Stand-in for Google Play services' BitmapDescriptor: here only the hue of a default marker pin.
// Not the real library.
package com.google.android.gms.maps.model;

public final class BitmapDescriptor {
    private final float hue;

    BitmapDescriptor(float hue) {
        this.hue = hue;
    }

    public float getHue() {
        return hue;
    }
}
