/*
 * Starts MainActivity with startMain and checks the state that launching it leaves behind: the
 * app's own Application class, a configuration that matches the string resources and the
 * events.host property, a cache holding the same conference id, and both drawer lists. The second
 * test waits for modules in the left drawer and presses the toolbar's image button. It then steps
 * the drawer animation by hand until the drawer is open, and compares the bar's colour and title
 * with the configuration.
 */
package com.taldavel.android.events.test;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Looper;
import android.support.v4.view.GravityCompat;
import android.support.v7.widget.ActionBarContainer;
import android.support.v7.widget.Toolbar;
import android.widget.ImageButton;

import com.taldavel.android.events.application.MainApplication;
import com.taldavel.android.events.lib.App;
import com.taldavel.android.events.lib.R;
import com.taldavel.android.events.lib.activities.MainActivity;
import com.taldavel.android.events.lib.cache.AppCache;
import com.taldavel.android.events.lib.model.Module;
import com.taldavel.android.events.lib.utils.Constants;
import com.taldavel.android.events.lib.utils.colors.ColorUtils;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

import java.lang.reflect.Field;
import java.time.Duration;

public class StartTest extends EventsAppTest {

    @Test
    public void launchingMainActivityStartsTheAppWithItsConfigAndDrawers() {
        MainActivity activity = startMain();

        assertSame(MainApplication.class, RuntimeEnvironment.getApplication().getClass());
        App.Config config = App.getConfig();
        assertEquals(activity.getString(R.string.access_token), config.getAccessToken());
        // Both ids are stored as strings in resources and parsed here, so a resource that is not a
        // decimal integer fails with NumberFormatException rather than with an assertion.
        assertEquals(Integer.parseInt(activity.getString(R.string.conference_id)), config.getConferenceId());
        assertEquals(Integer.parseInt(activity.getString(R.string.media_id)), config.getMediaId());
        assertFalse(config.isCatalogue());
        // With events.host unset, getProperty gives null, and the config's host must then be null
        // too.
        assertEquals(System.getProperty("events.host"), config.getHost());
        assertEquals(config.getConferenceId(), AppCache.getInstance().getConfId());

        assertNotNull(activity.getDrawerLayout());
        // assertSame checks identity: the getters must return the very views inflated under these
        // ids.
        assertSame(activity.getLeftDrawerList(), activity.findViewById(R.id.left_drawer));
        assertSame(activity.getRightDrawerList(), activity.findViewById(R.id.right_drawer));
    }

    @Test
    public void theBarTakesTheConfigurationsColourAndItsHomeButtonOpensTheLeftDrawer() throws Exception {
        MainActivity activity = startMain();
        waitUntil("the modules", () -> activity.getLeftDrawerList().getCount() > 0);

        Toolbar bar = activity.findViewById(android.support.v7.appcompat.R.id.action_bar);
        // The home button is found by type, not by id: every ImageButton child of the toolbar gets
        // clicked.
        for (int i = 0; i < bar.getChildCount(); i++) {
            if (bar.getChildAt(i) instanceof ImageButton) {
                bar.getChildAt(i).performClick();
            }
        }
        // The drawer slides in over the frames that are drawn; here nothing draws them.
        for (int frame = 0; frame < 50; frame++) {
            // Fifty steps of 20 ms give one second of looper time; each computeScroll advances the
            // drawer's scroller as a drawn frame would.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
            activity.getDrawerLayout().computeScroll();
        }
        assertTrue(activity.getDrawerLayout().isDrawerOpen(GravityCompat.START));

        // mBackground is a private field of the support library's ActionBarContainer, hence
        // getDeclaredField plus setAccessible; if the field is renamed, this throws
        // NoSuchFieldException.
        Field background = ActionBarContainer.class.getDeclaredField("mBackground");
        background.setAccessible(true);
        int colour = Color.parseColor(AppCache.getInstance().getConfig().getDesign().getNavigationBarColor());
        // The expected colour is the configured one passed through adjustAlphaWithCompensation at
        // 0.9; a background that is not a ColorDrawable fails with ClassCastException.
        assertEquals(ColorUtils.adjustAlphaWithCompensation(colour, 0.9f), ((ColorDrawable) background.get(
                activity.findViewById(android.support.v7.appcompat.R.id.action_bar_container))).getColor());

        openModule(activity, Constants.MODULE_TYPE_SPEAKERS);
        // Every speakers module's display name must equal the title; with no such module, nothing
        // is asserted.
        for (Module module : AppCache.getInstance().getConfig().getModules()) {
            if (module.getModuleType() == Constants.MODULE_TYPE_SPEAKERS) {
                assertEquals(module.getDisplay_name(), String.valueOf(bar.getTitle()));
            }
        }
    }
}
