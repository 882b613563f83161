/*
 * Stores the registered bidder, a design object, an auth token, a verification flag and a per-uuid
 * bid history in one private SharedPreferences file. The enum's single constant gives instance
 * access, but the preferences handle is static and shared. initPreferences must run before any
 * instance method, and only the two token methods set up the handle themselves. Bidder and design
 * are stored as Serializer strings. Bids are kept as one Jackson JSON map that each add reads,
 * extends and rewrites in full.
 */
package com.taldavel.android.auctions.utils;

import android.content.Context;
import android.content.SharedPreferences;

import com.taldavel.android.auctions.model.Bid;
import com.taldavel.android.auctions.model.Bidder;
import com.taldavel.android.auctions.model.Design;
import com.fasterxml.jackson.core.JsonProcessingException;
import com.fasterxml.jackson.core.type.TypeReference;
import com.fasterxml.jackson.databind.ObjectMapper;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * Singleton Preferences Manager to read/write to Shared Preferences
 *
 */
public enum PreferencesManager {
    INSTANCE;

    public static final String PREFS_NAME = "prefFile";
    public static final String BIDDER = "bidder";
    public static final String TOKEN = "token";
    public static final String IS_VERIFIED = "is_verified";
    public static final String BIDS = "bids";

    /**
     * Stays null until initPreferences or a token method sets it; instance methods use it
     * directly.
     */
    public static SharedPreferences preferences;

    public static void initPreferences(Context context) {
        preferences = context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
    }

    public Bidder getBidder() {
        return (Bidder) Serializer.stringToObject(preferences.getString(BIDDER, ""));
    }

    public void setBidder(Bidder b) {
        SharedPreferences.Editor editor = preferences.edit();
        editor.putString(BIDDER, Serializer.objectToString(b));
        // commit writes synchronously on the calling thread, and its success flag is ignored.
        editor.commit();
    }

    public void resetRegistration() {
        SharedPreferences.Editor editor = preferences.edit();
        // Putting null for a key removes it, so the next getBidder reads the empty default.
        editor.putString(BIDDER, null);
        editor.commit();
    }

    public boolean isVerified() {
        return preferences.getBoolean(IS_VERIFIED, false);
    }

    public void setIsVerified(boolean isSubmitted) {
        SharedPreferences.Editor editor = preferences.edit();
        editor.putBoolean(IS_VERIFIED, isSubmitted);
        editor.commit();
    }

    /**
     * Binds the shared preferences with this context if that hasn't happened yet. A token that was
     * never set comes back as an empty string.
     */
    public static String getToken(Context context) {
        if (preferences == null)
            initPreferences(context);
        return preferences.getString(TOKEN, "");
    }

    public static void setToken(Context context, String token) {
        if (preferences == null)
            initPreferences(context);
        SharedPreferences.Editor editor = preferences.edit();
        editor.putString(TOKEN, token);
        editor.commit();
    }

    public Design getDesign() {
        // Stored under a literal key rather than one of the constants above.
        return (Design) Serializer.stringToObject(preferences.getString("design", ""));
    }

    public void setDesign(Design d) {
        SharedPreferences.Editor editor = preferences.edit();
        editor.putString("design", Serializer.objectToString(d));
        editor.commit();
    }

    // Bids are stored as a JSON map from uuid to the list of bids for it
    public void addBid(Bid b, String uuid) {
        // Reads, changes and rewrites the whole map. With {"a":[b1]} stored, adding b2 for "a"
        // gives {"a":[b1,b2]}. The same bid added twice is kept twice.
        HashMap<String, ArrayList<Bid>> bids = getBids();
        if (bids.get(uuid) == null) {
            bids.put(uuid, new ArrayList<Bid>());
        }
        bids.get(uuid).add(b);

        SharedPreferences.Editor editor = null;
        try {
            editor = preferences.edit();
            String jsonString = new ObjectMapper().writeValueAsString(bids);
            editor.putString(BIDS, jsonString);
            editor.commit();
        } catch (JsonProcessingException e) {
            e.printStackTrace();
        }
    }

    public HashMap<String, ArrayList<Bid>> getBids() {
        String json = preferences.getString(BIDS, "");
        HashMap<String, ArrayList<Bid>> bids = null;
        if (!json.isEmpty()) {
            try {
                // The anonymous TypeReference subclass keeps the full generic type, so Jackson
                // builds lists of Bid rather than plain maps. If parsing fails, bids stays null
                // and null is returned.
                bids = new ObjectMapper().readValue(json, new TypeReference<HashMap<String, ArrayList<Bid>>>() {
                });
            } catch (Exception e) {
                e.printStackTrace();
            }
        } else {
            // Nothing stored yet gives an empty map.
            bids = new HashMap<>();
        }
        return bids;
    }

    public ArrayList<Bid> getBids(String uuid) {
        HashMap<String, ArrayList<Bid>> bids = getBids();
        // Each call deserializes afresh, so changes to the returned list don't persist. An unknown
        // uuid gives a new empty list that is not stored.
        return bids.get(uuid) != null ? bids.get(uuid) : new ArrayList<Bid>();
    }
}
