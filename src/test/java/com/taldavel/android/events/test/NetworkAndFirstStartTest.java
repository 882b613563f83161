/*
 * Robolectric tests that drive MainActivity through changes of the Wi-Fi state and through starts
 * with the backend down. setNetwork swaps the active NetworkInfo on the shadowed
 * ConnectivityManager, broadcasts CONNECTIVITY_ACTION and idles the main looper, so each assertion
 * after it sees what the app's receivers wrote. The first-start tests run inside withBackendDown.
 * They check the config name held by AppCache, the private files copied from the conferences/1
 * assets, the stored language and the bundled news reached through the drawer.
 */
package com.taldavel.android.events.test;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.support.v4.view.GravityCompat;
import android.view.View;

import com.taldavel.android.events.lib.R;
import com.taldavel.android.events.lib.activities.MainActivity;
import com.taldavel.android.events.lib.cache.AppCache;
import com.taldavel.android.events.lib.model.Module;
import com.taldavel.android.events.lib.webservice.NetworkUtil;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowNetworkInfo;

import java.util.Locale;

/**
 * The network state (NetworkChangeReceiver and the drawer's offline warning) and the bundled
 * event copied into storage at the first start (CheckIfNewDataTask).
 */
public class NetworkAndFirstStartTest extends EventsAppTest {

    @Test
    public void aConnectivityChangeIsRecordedAsTheNetworkStatus() {
        // The activity is started before any change so that its receiver exists when setNetwork
        // broadcasts. The preference file is the one named after the package, read with -1 as the
        // default so that a missing key fails both assertions.
        MainActivity activity = startMain();
        SharedPreferences prefs = activity.getSharedPreferences(activity.getPackageName(), Context.MODE_PRIVATE);

        // setNetwork idles the looper before returning, so network_status can be read at once:
        // disconnected Wi-Fi must be stored as TYPE_NOT_CONNECTED and connected Wi-Fi as
        // TYPE_WIFI.
        setNetwork(false);
        assertEquals(NetworkUtil.TYPE_NOT_CONNECTED, prefs.getInt("network_status", -1));
        setNetwork(true);
        assertEquals(NetworkUtil.TYPE_WIFI, prefs.getInt("network_status", -1));
    }

    @Test
    public void withoutNetworkTheDrawerShowsTheOfflineWarning() {
        // The network is cut before the activity starts, so the drawer is built while offline.
        setNetwork(false);
        MainActivity activity = startMain();
        waitUntil("the modules", () -> activity.getLeftDrawerList().getCount() > 0);
        // Opening the drawer and idling the looper lays out its rows, so getChildAt(0) returns a
        // view to inspect.
        activity.getDrawerLayout().openDrawer(GravityCompat.START);
        shadowOf(android.os.Looper.getMainLooper()).idle();

        // The first row is the header: its item must have module type 99, and its warning_layout
        // must be visible with the no_internet string among its texts.
        View header = activity.getLeftDrawerList().getChildAt(0);
        assertEquals(99, ((Module) activity.getLeftDrawerList().getItemAtPosition(0)).getModuleType());
        assertEquals(View.VISIBLE, header.findViewById(R.id.warning_layout).getVisibility());
        assertTrue(shownTexts(header).contains(activity.getString(R.string.no_internet)));
    }

    @Test
    public void aFirstStartWithoutTheServerShowsTheBundledEvent() {
        withBackendDown(() -> {
            MainActivity activity = startMain();
            waitUntil("the modules", () -> activity.getLeftDrawerList().getCount() > 0);
            // With no server the config can only come from the bundled event, so its name is read
            // from the cache.
            assertEquals("Stand-in Summit 2027", AppCache.getInstance().getConfig().getName());
            try {
                // Every asset under conferences/1 must exist as a private file named with the
                // conferences_1_ prefix. list throws IOException, which is rethrown as
                // AssertionError so the lambda needs no throws clause.
                for (String name : activity.getAssets().list("conferences/1")) {
                    assertTrue(name, activity.getFileStreamPath("conferences_1_" + name).isFile());
                }
            } catch (java.io.IOException e) {
                throw new AssertionError(e);
            }
            SharedPreferences prefs = activity.getSharedPreferences(activity.getPackageName(), Context.MODE_PRIVATE);
            // The key is read with the exact spelling the app writes, and the stored value must be
            // en.
            assertEquals("en", prefs.getString("defualt_language", null));

            // Each drawer row with module type 29 is clicked, and the content frame must then show
            // an article title from the bundled data.
            for (int i = 0; i < activity.getLeftDrawerList().getCount(); i++) {
                if (((Module) activity.getLeftDrawerList().getItemAtPosition(i)).getModuleType() == 29) {
                    shadowOf(activity.getLeftDrawerList()).performItemClick(i);
                }
            }
            waitUntil("the bundled news", () -> shownTexts(activity.findViewById(R.id.content_frame)).contains("Registration is open"));
        });
    }

    @Test
    public void aFirstStartOnAFrenchDeviceWithoutTheServerShowsTheBundledEvent() {
        // The default locale is saved and restored in finally, so the French locale does not leak
        // into later tests even when an assertion fails.
        Locale before = Locale.getDefault();
        Locale.setDefault(Locale.FRANCE);
        try {
            withBackendDown(() -> {
                MainActivity activity = startMain();
                waitUntil("the modules", () -> activity.getLeftDrawerList().getCount() > 0);
                assertEquals("Stand-in Summit 2027", AppCache.getInstance().getConfig().getName());
            });
        } finally {
            Locale.setDefault(before);
        }
    }

    /** Turns the Wi-Fi on or off, and tells the app as the system does. */
    private static void setNetwork(boolean connected) {
        // The active network is always Wi-Fi, available, with subtype 0; only its detailed and
        // plain states switch between CONNECTED and DISCONNECTED.
        Context app = RuntimeEnvironment.getApplication();
        ConnectivityManager manager = (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);
        shadowOf(manager).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(
                connected ? NetworkInfo.DetailedState.CONNECTED : NetworkInfo.DetailedState.DISCONNECTED,
                ConnectivityManager.TYPE_WIFI, 0, true,
                connected ? NetworkInfo.State.CONNECTED : NetworkInfo.State.DISCONNECTED));
        // Receivers run only when the main looper is idled, hence the idle right after the
        // broadcast.
        app.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
        shadowOf(android.os.Looper.getMainLooper()).idle();
    }
}
