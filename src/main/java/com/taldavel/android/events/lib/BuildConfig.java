package com.taldavel.android.events.lib;

public final class BuildConfig {
    public static final boolean DEBUG = Boolean.parseBoolean("false");
    public static final String APPLICATION_ID = "com.taldavel.android.events.lib";
    public static final String BUILD_TYPE = "release";
    public static final String FLAVOR = "";
    public static final int VERSION_CODE = 1;
    public static final String VERSION_NAME = "1.2.16";
    public static final String host_catalog = "/medias/";
    public static final String host_conference = "/conferences/";

    public static final String host_medias_preprod = "https://media-staging.backend.example/api/v3";
    public static final String host_preprod = "https://api-staging.backend.example/api/v3";
    public static final String host_medias = "https://media.backend.example/api/v3";
    public static final String host_prod = "https://api.backend.example/api/v3";
}
