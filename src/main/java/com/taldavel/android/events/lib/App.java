/*
 * Acts as the base Application: it keeps the process-wide instance and one static Config, and
 * registers a connectivity receiver at start. A subclass first calls onCreate through super, which
 * stores the instance and registers the receiver. It then passes a built Config to initWithConfig
 * once, and that call also copies the conference and media ids into AppCache. Other code reads the
 * Config and the Context through the static getters, which return null until those steps have run.
 * Config is a holder of host, id and feature settings with chained setters.
 */
package com.taldavel.android.events.lib;

import android.content.Context;
import android.content.IntentFilter;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.ConnectivityManager;
import android.support.annotation.CallSuper;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.multidex.MultiDexApplication;

import com.taldavel.android.events.lib.cache.AppCache;
import com.taldavel.android.events.lib.receivers.NetworkChangeReceiver;
import com.taldavel.commonlibs.AnyExtKt;

public class App extends MultiDexApplication {

    /**
     * Static, so one Config serves the whole process; it stays null until initWithConfig runs.
     */
    private static Config config;

    /* Enumeration for HostType */
    public enum HostType {
        DEBUG,
        PREPROD,
        MEDIAS_PREPROD,
        PROD,
        MEDIAS_PROD
    }

    public static final String TAG = "CGIEvents-Lib";

    /**
     * Set at the very start of onCreate, so getContext returns null before that point.
     */
    private static App instance;

    public static Context getContext() {
        return instance;
    }

    public static Config getConfig() {
        return config;
    }

    /* Methods */

    public void initWithConfig(@NonNull Config mConfig) throws IllegalStateException {
        // The field is assigned before the application id check, so after any call, even one that
        // throws below, a further call fails on this guard.
        if (config != null) throw new IllegalStateException("App Config is already setup.");
        config = mConfig;

        // Only the application id is required; ids that are never set stay 0 and the flags keep
        // their defaults.
        if (config.getApplicationId() == null)
            throw new IllegalStateException("Config.setApplicationId() must be called.");
        // AppCache receives the ids once, here; later Config setter calls do not update it.
        AppCache.getInstance().setConfId(config.getConferenceId());
        AppCache.getInstance().setMediaId(config.getMediaId());
    }

    /**
     * Subclasses must call super so the instance is stored and the receiver is registered;
     * MainApplication does this before initWithConfig, so the receiver exists before the Config
     * does.
     */
    @CallSuper
    @Override
    public void onCreate() {
        // Assigned before super.onCreate so the static context is available to anything that runs
        // during the rest of startup.
        instance = this;

        AnyExtKt.i(this, "allo");
        // Multidex
        super.onCreate();
        // Registered here: since Android 7 a receiver declared in the manifest no longer hears
        // connectivity changes.
        registerReceiver(new NetworkChangeReceiver(), new IntentFilter(ConnectivityManager.CONNECTIVITY_ACTION));
    }

    /**
     * Reads this package's own version code from the package manager; if the lookup fails, the
     * checked exception is rethrown as a RuntimeException whose message carries it.
     */
    public static int getAppVersion(Context context) {
        try {
            PackageInfo packageInfo = context.getPackageManager().getPackageInfo(
                    context.getPackageName(), 0);
            return packageInfo.versionCode;
        } catch (PackageManager.NameNotFoundException e) {
            throw new RuntimeException("Could not get package name: " + e);
        }
    }

    /**
     * A non-static inner class: creating one needs an App instance, which is why it is built
     * inside the Application subclass. Each setter returns this so the calls chain.
     */
    public class Config {

        private @Nullable String accessToken;
        private @Nullable String host;
        private @Nullable String hostMedia;
        private @Nullable String hostConference;

        /**
         * Both ids default to 0 when their setters are never called.
         */
        private int conferenceId;
        private int mediaId;
        private @Nullable String applicationId;

        /**
         * The flags default to false; isCatalogue, hasExhibitorsFavorite and hasGoogleAnalytics
         * use one name for getter and setter, told apart only by the parameter.
         */
        private boolean isCatalogue = false;
        private boolean hasExhibitorsFavorite = false;
        private boolean hasGoogleAnalytics = false;
        private boolean isDebug = false;

        /**
         * Null until setHostType is called; no default is applied.
         */
        private HostType hostType;

        public @Nullable String getAccessToken() {
            return accessToken;
        }

        public Config setAccessToken(@Nullable String accessToken) {
            this.accessToken = accessToken;
            return this;
        }

        public @Nullable String getHost() {
            return host;
        }

        public Config setHost(@Nullable String host) {
            this.host = host;
            return this;
        }

        public @Nullable String getHostMedia() {
            return hostMedia;
        }

        public Config setHostMedia(@Nullable String hostMedia) {
            this.hostMedia = hostMedia;
            return this;
        }

        public @Nullable String getHostConference() {
            return hostConference;
        }

        public Config setHostConference(@Nullable String hostConference) {
            this.hostConference = hostConference;
            return this;
        }

        public int getConferenceId() {
            return conferenceId;
        }

        public Config setConferenceId(int conferenceId) {
            this.conferenceId = conferenceId;
            return this;
        }

        public int getMediaId() {
            return mediaId;
        }

        public Config setMediaId(int mediaId) {
            this.mediaId = mediaId;
            return this;
        }

        public boolean isCatalogue() {
            return isCatalogue;
        }

        public Config isCatalogue(boolean catalogue) {
            isCatalogue = catalogue;
            return this;
        }

        public boolean hasExhibitorsFavorite() {
            return hasExhibitorsFavorite;
        }

        public Config hasExhibitorsFavorite(boolean hasExhibitorsFavorite) {
            this.hasExhibitorsFavorite = hasExhibitorsFavorite;
            return this;
        }

        public boolean hasGoogleAnalytics() {
            return hasGoogleAnalytics;
        }

        public Config hasGoogleAnalytics(boolean hasGoogleAnalytics) {
            this.hasGoogleAnalytics = hasGoogleAnalytics;
            return this;
        }

        public HostType getHostType() {
            return hostType;
        }

        public Config setHostType(HostType hostType) {
            this.hostType = hostType;
            return this;
        }

        public boolean isDebug() {
            return isDebug;
        }

        public Config setDebug(boolean debug) {
            isDebug = debug;
            return this;
        }

        public @Nullable String getApplicationId() {
            return applicationId;
        }

        public Config setApplicationId(@Nullable String applicationId) {
            this.applicationId = applicationId;
            return this;
        }
    }
}
