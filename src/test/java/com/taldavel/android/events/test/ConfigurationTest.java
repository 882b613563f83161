/*
 * Checks a conference-mode start: the configuration's name and modules held in AppCache, and the
 * left drawer listing those modules. It also covers module screens and their banners, falling back
 * to the stored configuration file and then to the bundled configuration while the backend is
 * down, and two behaviours of SpeakersRequest. startWithModules starts MainActivity and waits
 * until the drawer has rows.
 */
package com.taldavel.android.events.test;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.content.SharedPreferences;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.view.View;

import com.taldavel.android.events.lib.R;
import com.taldavel.android.events.lib.activities.MainActivity;
import com.taldavel.android.events.lib.cache.AppCache;
import com.taldavel.android.events.lib.fragments.NewsFrag;
import com.taldavel.android.events.lib.model.Speaker;
import com.taldavel.android.events.lib.webservice.requests.speakers.SpeakersRequest;

import org.junit.Test;

import java.io.File;
import java.lang.reflect.Field;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;

public class ConfigurationTest extends EventsAppTest {

    private static MainActivity startWithModules() {
        MainActivity activity = startMain();
        waitUntil("the modules", () -> activity.getLeftDrawerList().getCount() > 0);
        return activity;
    }

    @Test
    public void theDrawerListsTheModulesAndChoosingOneShowsItsFragment() {
        MainActivity activity = startWithModules();

        assertEquals("Stand-in Summit 2027", AppCache.getInstance().getConfig().getName());
        // The drawer shows one module fewer than the configuration holds; the same rule is checked
        // again for the bundled configuration.
        assertEquals(AppCache.getInstance().getConfig().getModules().size() - 1, activity.getLeftDrawerList().getCount());
        openModule(activity, 29);
        waitUntil("the news", () -> shownTexts(activity.findViewById(R.id.content_frame)).contains("Registration is open"));
        Fragment shown = activity.getSupportFragmentManager().findFragmentById(R.id.content_frame);
        assertTrue(shown instanceof NewsFrag);
        assertEquals("News", activity.getTitle().toString());
    }

    @Test
    public void theBannersShowOnTheScreensThatTheBannerModuleNames() {
        MainActivity activity = startWithModules();
        openModule(activity, 5);

        waitUntil("the banners", () -> {
            ViewPager pager = activity.findViewById(R.id.pager);
            return pager != null && pager.getVisibility() == View.VISIBLE
                    && pager.getAdapter() != null && pager.getAdapter().getCount() == 2;
        });
    }

    @Test
    public void withTheServerDownTheStoredFileServesThenTheBundledEvent() throws Exception {
        MainActivity first = startWithModules();
        // The file saved by the first start is rewritten under another name. A later load that
        // shows "Stored Summit" can only have read this file.
        File stored = first.getFileStreamPath("conferences_1_configuration.json");
        String json = new String(Files.readAllBytes(stored.toPath()), StandardCharsets.UTF_8);
        Files.write(stored.toPath(), json.replace("Stand-in Summit 2027", "Stored Summit").getBytes(StandardCharsets.UTF_8));
        // AppCache holds a static instance. Setting it to null makes the next start load the
        // configuration again instead of reusing the cached one.
        Field instance = AppCache.class.getDeclaredField("instance");
        instance.setAccessible(true);

        withBackendDown(() -> {
            try {
                instance.set(null, null);
            } catch (IllegalAccessException e) {
                throw new AssertionError(e);
            }
            startWithModules();
            assertEquals("Stored Summit", AppCache.getInstance().getConfig().getName());

            // With the stored file deleted and the backend still down, the configuration keeps its
            // original name, so it came from the app's bundled copy.
            stored.delete();
            try {
                instance.set(null, null);
            } catch (IllegalAccessException e) {
                throw new AssertionError(e);
            }
            MainActivity bundled = startWithModules();
            assertEquals("Stand-in Summit 2027", AppCache.getInstance().getConfig().getName());
            assertEquals(AppCache.getInstance().getConfig().getModules().size() - 1, bundled.getLeftDrawerList().getCount());
        });
    }

    @Test
    public void anUnauthorizedAnswerClearsTheLoginToken() {
        Context app = org.robolectric.RuntimeEnvironment.getApplication();
        SharedPreferences prefs = app.getSharedPreferences(app.getPackageName(), Context.MODE_PRIVATE);
        // A stale login token is stored first. After the speakers request it reads as an empty
        // string, and the speakers still arrive.
        prefs.edit().putString("login_token", "stale").commit();

        MainActivity activity = startWithModules();
        List<Speaker> speakers = new ArrayList<>();
        new SpeakersRequest(activity, false, 1).execute().subscribe(speakers::addAll);
        waitUntil("the speakers", () -> !speakers.isEmpty());

        assertEquals("", prefs.getString("login_token", null));
        assertEquals("Ada", speakers.get(0).getFirst_name());
    }

    @Test
    public void aLinkIsResolvedIntoTheItemsDependencies() {
        MainActivity activity = startWithModules();
        List<Speaker> speakers = new ArrayList<>();
        new SpeakersRequest(activity, false, 1).execute().subscribe(speakers::addAll);
        waitUntil("the speakers", () -> !speakers.isEmpty());

        Speaker ada = speakers.get(0);
        // Ada's two program_sessions links resolve into two dependencies, and organization_items
        // resolves into one.
        assertEquals(2, ada.getLinks("program_sessions").size());
        assertEquals(2, ada.getDependencies("program_sessions").size());
        assertEquals(1, ada.getDependencies("organization_items").size());
    }
}
