/*
 * Builds, once per process at class load, a map from every two-letter ISO country code to its
 * display name, and looks names up by code.
 */
package com.taldavel.android.events.lib.utils;

import java.util.HashMap;
import java.util.Locale;

public class Countries {

    public static final HashMap<String, String> countries;

    static {
        countries = new HashMap<String, String>();

        for (String code : Locale.getISOCountries()) {
            // getDisplayCountry() with no argument renders the name in the default display locale.
            // The map is filled once, so a later locale change does not update it.
            Locale locale = new Locale(Locale.getDefault().getISO3Language(), code);
            countries.put(code, locale.getDisplayCountry());
        }
    }

    public static String getNameFromCode(String code) {
        String name = countries.get(code);
        // An unknown code or a null code finds no entry and yields "" instead of null.
        return (name != null) ? name : "";
    }
    
}
