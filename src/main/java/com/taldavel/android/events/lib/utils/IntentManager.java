package com.taldavel.android.events.lib.utils;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.provider.ContactsContract;
import android.util.Log;

import com.taldavel.android.events.lib.R;

import java.util.Locale;

/**
 * Static helpers that hand an action over to another app: mail, dialer, browser, maps and the
 * contacts editor. Each builds the standard platform intent and starts it from the given context.
 * When no installed app can take the intent, the ActivityNotFoundException is logged and nothing
 * else happens.
 */
public class IntentManager {

    private static final String TAG = IntentManager.class.getSimpleName();

    /**
     * With an address, a mailto: intent goes to mail apps only. With a null or empty address the
     * text is shared through ACTION_SEND, so any app that takes plain text can receive it (the
     * share rows of sessions, speakers and products use this form). Both go through a chooser.
     */
    public static void sendEmailIntent(String to, String subject, String body, Context ctx) {
        Intent intent;
        CharSequence chooserTitle;
        if (to != null && !to.trim().equals("")) {
            intent = new Intent(Intent.ACTION_SENDTO, Uri.fromParts("mailto", to.trim(), null));
            intent.putExtra(Intent.EXTRA_EMAIL, new String[] { to.trim() });
            chooserTitle = ctx.getString(R.string.send_mail);
        } else {
            intent = new Intent(Intent.ACTION_SEND);
            intent.setType("text/plain");
            chooserTitle = ctx.getString(R.string.send_to);
        }
        if (subject != null) {
            intent.putExtra(Intent.EXTRA_SUBJECT, subject);
        }
        if (body != null) {
            intent.putExtra(Intent.EXTRA_TEXT, body);
        }
        startIntent(Intent.createChooser(intent, chooserTitle), ctx);
    }

    /**
     * Opens the dialer with the number filled in; the user still has to place the call, so no
     * CALL_PHONE permission is needed. A null or empty number does nothing.
     */
    public static void launchPhoneIntent(Context ctx, String number) {
        if (number == null || number.trim().equals("")) {
            return;
        }
        Intent intent = new Intent(Intent.ACTION_DIAL, Uri.fromParts("tel", number.trim(), null));
        startIntent(intent, ctx);
    }

    /**
     * A null or empty url does nothing. A url without a scheme, such as "www.example.com", gets
     * "http://" in front.
     */
    public static void showUrlInBrowser(String url, Context ctx) {
        if (url == null || url.trim().equals("")) {
            return;
        }
        Uri uri = Uri.parse(url.trim());
        if (uri.getScheme() == null) {
            uri = Uri.parse("http://" + url.trim());
        }
        startIntent(new Intent(Intent.ACTION_VIEW, uri), ctx);
    }

    /**
     * Searches a free-text address in the maps app: "geo:0,0?q=<address>". A null or empty
     * address does nothing.
     */
    public static void showLocationOnMap(String address, Context ctx) {
        if (address == null || address.trim().equals("")) {
            return;
        }
        Uri uri = Uri.parse("geo:0,0?q=" + Uri.encode(address.trim()));
        startIntent(new Intent(Intent.ACTION_VIEW, uri), ctx);
    }

    /**
     * Centers the maps app on the point and drops a pin there: "geo:lat,lon?q=lat,lon". Locale.US
     * keeps the decimal separator a dot whatever the device language.
     */
    public static void showLocationOnMap(double latitude, double longitude, Context ctx) {
        String point = String.format(Locale.US, "%f,%f", latitude, longitude);
        Uri uri = Uri.parse("geo:" + point + "?q=" + Uri.encode(point));
        startIntent(new Intent(Intent.ACTION_VIEW, uri), ctx);
    }

    /**
     * Opens a route from the first point to the second as a Google Maps directions URL; the maps
     * app takes it when installed, a browser otherwise.
     */
    public static void showDirections(double fromLatitude, double fromLongitude, double toLatitude,
                                      double toLongitude, Context ctx) {
        String url = String.format(Locale.US, "https://maps.google.com/maps?saddr=%f,%f&daddr=%f,%f",
                fromLatitude, fromLongitude, toLatitude, toLongitude);
        startIntent(new Intent(Intent.ACTION_VIEW, Uri.parse(url)), ctx);
    }

    /**
     * Opens the contacts app's editor filled with the given values; the contact is saved only when
     * the user confirms there, so no WRITE_CONTACTS permission is needed. Null or empty values are
     * left out.
     */
    public static void addAsContactConfirmed(Context ctx, String name, String phone, String email,
                                             String company, String title) {
        Intent intent = new Intent(ContactsContract.Intents.Insert.ACTION);
        intent.setType(ContactsContract.RawContacts.CONTENT_TYPE);
        putIfNotEmpty(intent, ContactsContract.Intents.Insert.NAME, name);
        putIfNotEmpty(intent, ContactsContract.Intents.Insert.PHONE, phone);
        putIfNotEmpty(intent, ContactsContract.Intents.Insert.EMAIL, email);
        putIfNotEmpty(intent, ContactsContract.Intents.Insert.COMPANY, company);
        putIfNotEmpty(intent, ContactsContract.Intents.Insert.JOB_TITLE, title);
        startIntent(intent, ctx);
    }

    private static void putIfNotEmpty(Intent intent, String key, String value) {
        if (value != null && !value.trim().equals("")) {
            intent.putExtra(key, value.trim());
        }
    }

    /**
     * A context that is not an Activity (the application context, for instance) has no task to
     * start into, so NEW_TASK is added for it.
     */
    private static void startIntent(Intent intent, Context ctx) {
        if (!(ctx instanceof Activity)) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        try {
            ctx.startActivity(intent);
        } catch (ActivityNotFoundException e) {
            Log.w(TAG, "No activity found for " + intent, e);
        }
    }
}
