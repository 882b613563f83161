// Stand-in for Google Play services' UiSettings: takes the two switches the project sets; draws nothing.
// Not the real library.
package com.google.android.gms.maps;

public final class UiSettings {
    UiSettings() {
    }

    public void setMyLocationButtonEnabled(boolean enabled) {
    }

    public void setCompassEnabled(boolean enabled) {
    }
}
