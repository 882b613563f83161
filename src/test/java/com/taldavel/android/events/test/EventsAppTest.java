package com.taldavel.android.events.test;

import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.fail;

import android.app.Activity;
import android.content.Context;
import android.os.Looper;
import android.support.v7.widget.Toolbar;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.taldavel.android.events.lib.App;
import com.taldavel.android.events.lib.R;
import com.taldavel.android.events.lib.activities.MainActivity;
import com.taldavel.android.events.lib.cache.AppCache;
import com.taldavel.android.events.lib.model.Module;
import com.taldavel.android.events.lib.webservice.requests.RequestFactory;

import org.junit.After;
import backend.EventsBackend;
import backend.SnsBackend;
import backend.SocialBackend;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;

import java.io.File;
import java.io.IOException;
import java.lang.reflect.Field;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.function.BooleanSupplier;

import static org.robolectric.Shadows.shadowOf;

/**
 * Base of the app's tests: the backend stand-in of stubs/backend listens where the events.host
 * property (set by the build) points the app, and the process-wide state that the app keeps in
 * static fields is dropped after each test, as a new process would.
 */
@RunWith(AppTestRunner.class)
public abstract class EventsAppTest {

    private static final File DATA = new File("src/main/assets");
    private static final int PORT = Integer.parseInt(
            System.getProperty("events.host", "").replaceAll(".*:(\\d+)/.*", "$1"));

    /**
     * The stand-in that serves the app's backend in this JVM.
     */
    protected static EventsBackend backend = EventsBackend.start(PORT, DATA);

    /**
     * The stand-in of Amazon SNS, where the app registers for pushes at its first start.
     */
    protected static final String SNS = SnsBackend.start(0).baseUrl();

    // The stand-ins of Twitter's and YouTube's APIs and of SNS: twitter4j, the YouTube fetch and
    // the push registration go there instead of to the real hosts.
    static {
        SocialBackend social = SocialBackend.start(0);
        System.setProperty("twitter4j.restBaseURL", social.twitterUrl());
        System.setProperty("youtube.host", social.youtubeUrl());
        System.setProperty("sns.endpoint", SNS);
    }

    /**
     * Runs the steps while the backend is down, then starts it again.
     */
    protected static void withBackendDown(Runnable steps) {
        backend.stop();
        try {
            steps.run();
        } finally {
            backend = EventsBackend.start(PORT, DATA);
        }
    }

    /**
     * Makes the app's stored copy of an event's data file unreadable, so that with the backend down
     * its request fails.
     */
    protected static void spoilStoredFile(Context context, String name) {
        try {
            Files.write(context.getFileStreamPath("conferences_1_" + name).toPath(), "{".getBytes(StandardCharsets.UTF_8));
        } catch (IOException e) {
            throw new AssertionError(e);
        }
    }

    @After
    public void dropProcessState() throws Exception {
        // The requests and tasks still running would otherwise end in the next test's state.
        settle();
        clearStatic(App.class, "config");
        clearStatic(AppCache.class, "instance");
        // RequestFactory reuses a linked request for 10 s, and with it the results it cached.
        Field requests = RequestFactory.class.getDeclaredField("cache");
        requests.setAccessible(true);
        ((Map<?, ?>) requests.get(null)).clear();
        // FileProvider keeps the roots it read (this test's data folders) for the process's life.
        Field roots = android.support.v4.content.FileProvider.class.getDeclaredField("sCache");
        roots.setAccessible(true);
        ((Map<?, ?>) roots.get(null)).clear();
    }

    /**
     * Runs the main looper until the app's requests and tasks have been idle for a while.
     */
    public static void settle() {
        waitUntil("the background work to end", new BooleanSupplier() {
            private int quiet;

            @Override
            public boolean getAsBoolean() {
                boolean busy = Thread.getAllStackTraces().keySet().stream().anyMatch(t ->
                        t.getState() == Thread.State.RUNNABLE && (t.getName().startsWith("RxIoScheduler")
                                || t.getName().startsWith("RxCachedThreadScheduler") || t.getName().startsWith("AsyncTask")));
                quiet = busy ? 0 : quiet + 1;
                return quiet >= 10;
            }
        });
    }

    private static void clearStatic(Class<?> type, String name) throws Exception {
        Field field = type.getDeclaredField(name);
        field.setAccessible(true);
        field.set(null, null);
    }

    /**
     * Taps the left drawer's row of the module of this type, once the modules are listed.
     */
    protected static MainActivity openModule(MainActivity activity, int moduleType) {
        waitUntil("the modules", () -> activity.getLeftDrawerList().getCount() > 0);
        for (int i = 0; i < activity.getLeftDrawerList().getCount(); i++) {
            if (((Module) activity.getLeftDrawerList().getItemAtPosition(i)).getModuleType() == moduleType) {
                shadowOf(activity.getLeftDrawerList()).performItemClick(i);
                return activity;
            }
        }
        throw new AssertionError("no module of type " + moduleType);
    }

    protected static MainActivity startMain() {
        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).setup();
        settle();
        return controller.get();
    }

    /**
     * Runs the main looper until the condition holds, while the requests' threads work.
     */
    public static void waitUntil(String what, BooleanSupplier condition) {
        long end = System.currentTimeMillis() + 30000;
        while (System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle();
            if (condition.getAsBoolean()) {
                return;
            }
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                Thread.currentThread().interrupt();
            }
        }
        fail("timed out waiting for " + what);
    }

    /** The action bar's menu item, once the screen has filled the menu. */
    protected static MenuItem menuItem(Activity activity, int id) {
        Toolbar bar = activity.findViewById(R.id.action_bar);
        waitUntil("the menu item", () -> bar.getMenu().findItem(id) != null);
        return bar.getMenu().findItem(id);
    }

    /** The action row (of a detail screen's actionsContainer) that shows the label. */
    protected static View row(Activity activity, String label) {
        ViewGroup rows = activity.findViewById(R.id.actionsContainer);
        waitUntil("the row " + label, () -> shownTexts(rows).contains(label));
        for (int i = 0; i < rows.getChildCount(); i++) {
            if (shownTexts(rows.getChildAt(i)).contains(label)) {
                return rows.getChildAt(i);
            }
        }
        throw new AssertionError("no row " + label + " in " + shownTexts(rows));
    }

    /** Taps the row (the view that takes the click) of the view tree that shows the text. */
    protected static void tapRow(View root, String text) {
        View row = findRow(root, root, text);
        assertNotNull("no row for " + text, row);
        row.performClick();
    }

    protected static View findRow(View root, View view, String text) {
        if (view instanceof TextView && view.isShown() && text.contentEquals(((TextView) view).getText())) {
            for (View row = view; ; row = (View) row.getParent()) {
                if (row.hasOnClickListeners()) {
                    return row;
                }
                if (row == root) {
                    break;
                }
            }
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                View found = findRow(root, ((ViewGroup) view).getChildAt(i), text);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    /**
     * The texts that the view tree shows, depth first.
     */
    public static List<String> shownTexts(View view) {
        List<String> texts = new ArrayList<>();
        collectTexts(view, texts);
        return texts;
    }

    private static void collectTexts(View view, List<String> texts) {
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            texts.add(((TextView) view).getText().toString());
        }
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                collectTexts(group.getChildAt(i), texts);
            }
        }
    }
}
