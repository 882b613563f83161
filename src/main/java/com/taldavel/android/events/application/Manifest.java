/*
 * Holds two permission name strings, each prefixed with the application package, nested in a
 * permission class.
 */
package com.taldavel.android.events.application;

public final class Manifest {

    public static final class permission {

        public static final String C2D_MESSAGE = "com.taldavel.android.events.peak.permission.C2D_MESSAGE";

        public static final String MAPS_RECEIVE = "com.taldavel.android.events.peak.permission.MAPS_RECEIVE";
    }
}
