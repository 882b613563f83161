/*
 * Robolectric tests of pushes check two things: a broadcast shaped like a GCM message must post a
 * notification whose intent starts MainActivity, and a start of the app must register its token
 * with SNS. The app reaches a local SnsBackend through the sns.endpoint system property. The
 * registration tests point that property at the backend and restore it to SNS in a finally block,
 * so later tests keep the shared endpoint. The success test reads what the app stored in its
 * package-named shared preferences and what calls the backend recorded; the failure test points at
 * a backend that is already stopped.
 */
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
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import backend.SnsBackend;

import java.util.List;
import java.util.Map;

/**
 * Pushes: a GCM message shown as a notification, and the registration for pushes with GCM and
 * SNS (the SNS stand-in of stubs/backend) at the app's start.
 */
public class PushTest extends EventsAppTest {

    @Test
    public void aPushWithAMessagePostsANotificationThatOpensMainActivity() throws Exception {
        MainActivity activity = startMain();
        Intent push = new Intent("com.google.android.c2dm.intent.RECEIVE")
                .addCategory("com.taldavel.android.events.peak")
                .putExtra("message", "The keynote starts in 10 minutes");
        activity.sendBroadcast(push);
        // Idling the main looper runs the queued receiver work, so the notification exists before
        // it is read.
        shadowOf(Looper.getMainLooper()).idle();

        NotificationManager manager = (NotificationManager) activity.getSystemService(Context.NOTIFICATION_SERVICE);
        List<Notification> shown = shadowOf(manager).getAllNotifications();
        assertEquals(1, shown.size());
        assertEquals("The keynote starts in 10 minutes", shown.get(0).extras.getCharSequence(Notification.EXTRA_TEXT).toString());
        // Sending the content intent lets Robolectric record the activity start that it asks for.
        shown.get(0).contentIntent.send();
        Intent opened = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(MainActivity.class.getName(), opened.getComponent().getClassName());
    }

    @Test
    public void aFirstStartRegistersWithSnsAndKeepsTheIdAndAppVersionAndASecondStartDoesNot() {
        SnsBackend sns = SnsBackend.start(0);
        System.setProperty("sns.endpoint", sns.baseUrl());
        try {
            MainActivity activity = startMain();
            SharedPreferences prefs = activity.getSharedPreferences(activity.getPackageName(), Context.MODE_PRIVATE);
            // The stored registration id marks the end of the registration, which finishes only
            // after the start returns and so needs the wait.
            waitUntil("the registration", () -> prefs.contains(RegisterForGCMTask.PROPERTY_REG_ID));

            String token = prefs.getString(RegisterForGCMTask.PROPERTY_REG_ID, null);
            assertTrue(token, token.startsWith("stub-"));
            assertEquals(2, prefs.getInt(RegisterForGCMTask.PROPERTY_APP_VERSION, 0));
            List<Map<String, String>> calls = sns.recorded();
            // Exactly two calls are expected, in order: the endpoint is created from the token,
            // then that endpoint is subscribed to the topic.
            assertEquals(2, calls.size());
            assertEquals("CreatePlatformEndpoint", calls.get(0).get("Action"));
            assertEquals(token, calls.get(0).get("Token"));
            assertEquals(activity.getString(R.string.sns_platform_application_arn), calls.get(0).get("PlatformApplicationArn"));
            assertEquals("Subscribe", calls.get(1).get("Action"));
            assertEquals(activity.getString(R.string.sns_topic_arn), calls.get(1).get("TopicArn"));
            assertEquals("application", calls.get(1).get("Protocol"));
            assertTrue(calls.get(1).get("Endpoint").startsWith("arn:aws:sns:us-east-1:000000000000:endpoint/GCM/events-android/"));
            // A successful subscription also leaves the notification choice on.
            assertTrue(PreferencesManager.INSTANCE.getNotifsChoice());

            startMain();
            // The count checked right after the second start stays at two, so that start makes no
            // new call.
            assertEquals(2, sns.recorded().size());
        } finally {
            System.setProperty("sns.endpoint", SNS);
            sns.stop();
        }
    }

    @Test
    public void aFailedSubscriptionShowsTheDialogAndTurnsTheNotificationsOff() {
        SnsBackend sns = SnsBackend.start(0);
        // Stopping the backend right away leaves a base URL that no longer answers, so the
        // subscription fails.
        sns.stop();
        System.setProperty("sns.endpoint", sns.baseUrl());
        try {
            // The choice is set before the start so that the app tries to subscribe.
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
            // The backend is already stopped, so only the property is restored.
            System.setProperty("sns.endpoint", SNS);
        }
    }

    /** The user's choice to get notifications, as the preferences keep it. */
    private static void notificationsChosen() {
        // The preferences manager is initialised with the application before the choice is
        // written.
        PreferencesManager.INSTANCE.initPreferences(RuntimeEnvironment.getApplication());
        PreferencesManager.INSTANCE.setNotifsChoice(true);
    }
}
