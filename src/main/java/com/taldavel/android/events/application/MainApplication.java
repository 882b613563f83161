package com.taldavel.android.events.application;

import com.taldavel.android.events.lib.App;

public class MainApplication extends App {

    @Override
    public void onCreate() {
        // Lets App record the static instance first, so getContext() is non-null while the config
        // is built.
        super.onCreate();
        // Integer.valueOf throws NumberFormatException unless the id resources hold plain
        // integers; a second initWithConfig call would throw.
        initWithConfig(new Config()
                .setApplicationId(BuildConfig.APPLICATION_ID)
                .setDebug(BuildConfig.DEBUG)
                .setAccessToken(getString(R.string.access_token))
                .setHostType(BuildConfig.hostType)
                // Unset, the host type picks the backend; set, it points the app at another one.
                .setHost(System.getProperty("events.host"))
                .setConferenceId(Integer.valueOf(getString(R.string.conference_id)))
                .setMediaId(Integer.valueOf(getString(R.string.media_id)))
                // Unset, the resource picks the mode; set ("true"/"false"), it picks the catalogue
                // or the conference start.
                .isCatalogue(Boolean.parseBoolean(System.getProperty("events.catalogue",
                        String.valueOf(getResources().getBoolean(R.bool.is_catalogue)))))
                .hasGoogleAnalytics(getResources().getBoolean(R.bool.has_google_analytics))
        );
    }
}
