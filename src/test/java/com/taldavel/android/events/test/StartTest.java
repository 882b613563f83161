package com.taldavel.android.events.test;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertSame;

import com.taldavel.android.events.application.MainApplication;
import com.taldavel.android.events.lib.App;
import com.taldavel.android.events.lib.R;
import com.taldavel.android.events.lib.activities.MainActivity;
import com.taldavel.android.events.lib.cache.AppCache;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

public class StartTest extends EventsAppTest {

    @Test
    public void launchingMainActivityStartsTheAppWithItsConfigAndDrawers() {
        MainActivity activity = startMain();

        assertSame(MainApplication.class, RuntimeEnvironment.getApplication().getClass());
        App.Config config = App.getConfig();
        assertEquals(activity.getString(R.string.access_token), config.getAccessToken());
        assertEquals(Integer.parseInt(activity.getString(R.string.conference_id)), config.getConferenceId());
        assertEquals(Integer.parseInt(activity.getString(R.string.media_id)), config.getMediaId());
        assertFalse(config.isCatalogue());
        assertEquals(System.getProperty("events.host"), config.getHost());
        assertEquals(config.getConferenceId(), AppCache.getInstance().getConfId());

        assertNotNull(activity.getDrawerLayout());
        assertSame(activity.getLeftDrawerList(), activity.findViewById(R.id.left_drawer));
        assertSame(activity.getRightDrawerList(), activity.findViewById(R.id.right_drawer));
    }
}
