package com.taldavel.android.events.test;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Looper;
import android.widget.TextView;

import com.taldavel.android.events.lib.R;
import com.taldavel.android.events.lib.activities.MainActivity;
import com.taldavel.android.events.lib.task.RegisterForGCMTask;
import com.taldavel.android.events.lib.utils.PreferencesManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.junit.runners.model.FrameworkMethod;
import org.junit.runners.model.InitializationError;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.internal.AndroidSandbox;
import org.robolectric.internal.bytecode.InstrumentationConfiguration;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import backend.SnsBackend;

import java.io.IOException;
import java.io.InputStream;
import java.net.MalformedURLException;
import java.net.URL;
import java.net.URLClassLoader;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.function.Supplier;

/**
 * Pushes: a GCM message shown as a notification, and the registration for pushes with GCM and
 * SNS (the SNS stand-in of stubs/backend) at the app's start.
 */
@RunWith(PushTest.Runner.class)
public class PushTest extends EventsAppTest {

    /**
     * Robolectric's Android jar holds the old org.apache.http of Android's legacy library, ahead
     * of Apache HttpClient 4.5 that the SNS client runs on (and fails on the old classes, as on a
     * device). Here the org.apache.http classes come from HttpClient's own jars.
     */
    public static class Runner extends RobolectricTestRunner {
        public Runner(Class<?> testClass) throws InitializationError {
            super(testClass);
        }

        @Override
        protected InstrumentationConfiguration createClassLoaderConfig(FrameworkMethod method) {
            // The class too: unlike packages, it counts in the key under which Robolectric keeps
            // a sandbox, so this test class doesn't get another class's sandbox.
            return new InstrumentationConfiguration.Builder(super.createClassLoaderConfig(method))
                    .doNotAcquirePackage("org.apache.http.")
                    .doNotAcquireClass("org.apache.http.impl.client.HttpClientBuilder").build();
        }

        @Override
        protected AndroidSandbox getSandbox(FrameworkMethod method) {
            return withHttpClientFirst(() -> super.getSandbox(method));
        }

        @Override
        protected AndroidSandbox getSandboxForSandboxMapping(FrameworkMethod method) {
            return withHttpClientFirst(() -> super.getSandboxForSandboxMapping(method));
        }

        /** A new sandbox takes the context class loader as the parent of its own. */
        private static AndroidSandbox withHttpClientFirst(Supplier<AndroidSandbox> sandbox) {
            Thread thread = Thread.currentThread();
            ClassLoader before = thread.getContextClassLoader();
            thread.setContextClassLoader(HttpClientFirst.INSTANCE);
            try {
                return sandbox.get();
            } finally {
                thread.setContextClassLoader(before);
            }
        }
    }

    /** Loads org.apache.http from the HttpClient and HttpCore jars, anything else as its parent does. */
    static final class HttpClientFirst extends ClassLoader {
        static final HttpClientFirst INSTANCE = new HttpClientFirst(ClassLoader.getSystemClassLoader());
        private final URLClassLoader jars;

        private HttpClientFirst(ClassLoader parent) {
            super(parent);
            List<URL> urls = new ArrayList<>();
            // Classes that only HttpClient 4.3+ and HttpCore 4.3+ have, so their jars are found.
            for (String probe : new String[]{"org/apache/http/impl/client/HttpClientBuilder.class", "org/apache/http/config/Registry.class"}) {
                String url = parent.getResource(probe).toString();
                try {
                    urls.add(new URL(url.substring("jar:".length(), url.indexOf("!/"))));
                } catch (MalformedURLException e) {
                    throw new IllegalStateException(e);
                }
            }
            jars = new URLClassLoader(urls.toArray(new URL[0]), null);
        }

        @Override
        protected Class<?> loadClass(String name, boolean resolve) throws ClassNotFoundException {
            if (!name.startsWith("org.apache.http.")) {
                return super.loadClass(name, resolve);
            }
            synchronized (getClassLoadingLock(name)) {
                Class<?> loaded = findLoadedClass(name);
                if (loaded != null) {
                    return loaded;
                }
                try (InputStream in = jars.getResourceAsStream(name.replace('.', '/') + ".class")) {
                    if (in == null) {
                        return super.loadClass(name, resolve);
                    }
                    byte[] bytes = in.readAllBytes();
                    return defineClass(name, bytes, 0, bytes.length);
                } catch (IOException e) {
                    throw new ClassNotFoundException(name, e);
                }
            }
        }
    }

    @Test
    public void aPushWithAMessagePostsANotificationThatOpensMainActivity() throws Exception {
        MainActivity activity = startMain();
        Intent push = new Intent("com.google.android.c2dm.intent.RECEIVE")
                .addCategory("com.taldavel.android.events.peak")
                .putExtra("message", "The keynote starts in 10 minutes");
        activity.sendBroadcast(push);
        shadowOf(Looper.getMainLooper()).idle();

        NotificationManager manager = (NotificationManager) activity.getSystemService(Context.NOTIFICATION_SERVICE);
        List<Notification> shown = shadowOf(manager).getAllNotifications();
        assertEquals(1, shown.size());
        assertEquals("The keynote starts in 10 minutes", shown.get(0).extras.getCharSequence(Notification.EXTRA_TEXT).toString());
        shown.get(0).contentIntent.send();
        Intent opened = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(MainActivity.class.getName(), opened.getComponent().getClassName());
    }

    @Test
    public void registrationSendsTheTokenToSnsAndKeepsTheRegistrationIdAndAppVersion() {
        SnsBackend sns = SnsBackend.start(0);
        System.setProperty("sns.endpoint", sns.baseUrl());
        try {
            notificationsChosen();
            MainActivity activity = startMain();
            SharedPreferences prefs = activity.getSharedPreferences(activity.getPackageName(), Context.MODE_PRIVATE);
            waitUntil("the registration", () -> prefs.contains(RegisterForGCMTask.PROPERTY_REG_ID));

            String token = prefs.getString(RegisterForGCMTask.PROPERTY_REG_ID, null);
            assertTrue(token, token.startsWith("stub-"));
            assertEquals(2, prefs.getInt(RegisterForGCMTask.PROPERTY_APP_VERSION, 0));
            List<Map<String, String>> calls = sns.recorded();
            assertEquals(2, calls.size());
            assertEquals("CreatePlatformEndpoint", calls.get(0).get("Action"));
            assertEquals(token, calls.get(0).get("Token"));
            assertEquals(activity.getString(R.string.sns_platform_application_arn), calls.get(0).get("PlatformApplicationArn"));
            assertEquals("Subscribe", calls.get(1).get("Action"));
            assertEquals(activity.getString(R.string.sns_topic_arn), calls.get(1).get("TopicArn"));
            assertEquals("application", calls.get(1).get("Protocol"));
            assertTrue(calls.get(1).get("Endpoint").startsWith("arn:aws:sns:us-east-1:000000000000:endpoint/GCM/events-android/"));
            assertTrue(PreferencesManager.INSTANCE.getNotifsChoice());
        } finally {
            System.clearProperty("sns.endpoint");
            sns.stop();
        }
    }

    @Test
    public void aFailedSubscriptionShowsTheDialogAndTurnsTheNotificationsOff() {
        SnsBackend sns = SnsBackend.start(0);
        sns.stop();
        System.setProperty("sns.endpoint", sns.baseUrl());
        try {
            notificationsChosen();
            MainActivity activity = startMain();
            waitUntil("the dialog", () -> ShadowDialog.getLatestDialog() != null);

            Dialog dialog = ShadowDialog.getLatestDialog();
            assertEquals(activity.getString(R.string.subscription_failed),
                    ((TextView) dialog.findViewById(android.R.id.message)).getText().toString());
            assertFalse(PreferencesManager.INSTANCE.getNotifsChoice());
            assertNull(activity.getSharedPreferences(activity.getPackageName(), Context.MODE_PRIVATE)
                    .getString(RegisterForGCMTask.PROPERTY_REG_ID, null));
        } finally {
            System.clearProperty("sns.endpoint");
        }
    }

    /** The user's choice to get notifications, as the preferences keep it. */
    private static void notificationsChosen() {
        PreferencesManager.INSTANCE.initPreferences(RuntimeEnvironment.getApplication());
        PreferencesManager.INSTANCE.setNotifsChoice(true);
    }
}
