package com.taldavel.android.events.lib.services;

import android.app.IntentService;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.support.v4.app.NotificationCompat;
import android.util.Log;

import com.taldavel.android.events.lib.R;
import com.taldavel.android.events.lib.activities.MainActivity;

/**
 * Shows a push message as a notification. GcmBroadcastReceiver calls postNotification straight
 * from the incoming broadcast; the service itself does the same with an intent it is started with.
 *
 * The message is read from the "message" extra: no code of the project names the key the push
 * carries, and "message" is the usual one for GCM data messages. A push without a message posts
 * nothing.
 */
public class GcmIntentService extends IntentService {

    private static final String TAG = GcmIntentService.class.getSimpleName();

    private static final String EXTRA_MESSAGE = "message";
    private static final String CHANNEL_ID = "push_messages";
    /**
     * One id for every push, so a new message replaces the one still shown.
     */
    private static final int NOTIFICATION_ID = 1;

    public GcmIntentService() {
        super("GcmIntentService");
    }

    @Override
    protected void onHandleIntent(Intent intent) {
        if (intent != null) {
            postNotification(intent, this);
        }
    }

    /**
     * Posts the intent's "message" extra as a notification titled with the app name. Tapping it
     * opens MainActivity and dismisses the notification. On API 26 and later the notification
     * channel is created first when it does not exist yet.
     */
    public static void postNotification(Intent intent, Context context) {
        String message = intent != null ? intent.getStringExtra(EXTRA_MESSAGE) : null;
        if (message == null || message.trim().equals("")) {
            Log.d(TAG, "Push without a message, nothing posted");
            return;
        }

        NotificationManager manager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        if (manager == null) {
            return;
        }
        String title = context.getString(R.string.app_name);

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O
                && manager.getNotificationChannel(CHANNEL_ID) == null) {
            NotificationChannel channel = new NotificationChannel(CHANNEL_ID, title,
                    NotificationManager.IMPORTANCE_DEFAULT);
            manager.createNotificationChannel(channel);
        }

        Intent openIntent = new Intent(context, MainActivity.class);
        openIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
        PendingIntent contentIntent = PendingIntent.getActivity(context, 0, openIntent,
                PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);

        NotificationCompat.Builder builder = new NotificationCompat.Builder(context, CHANNEL_ID)
                .setSmallIcon(R.drawable.ic_news)
                .setContentTitle(title)
                .setContentText(message)
                .setStyle(new NotificationCompat.BigTextStyle().bigText(message))
                .setContentIntent(contentIntent)
                .setAutoCancel(true);

        manager.notify(NOTIFICATION_ID, builder.build());
    }
}
