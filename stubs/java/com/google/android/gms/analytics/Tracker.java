// Stand-in for Google Play services' analytics Tracker: takes the screen name and the hits, and
// sends nothing. Not the real library.
package com.google.android.gms.analytics;

import java.util.Map;

public class Tracker {

    Tracker() {
    }

    public void setScreenName(String screenName) {
    }

    public void send(Map<String, String> params) {
    }
}
