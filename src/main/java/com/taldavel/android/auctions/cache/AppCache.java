/*
 * Keeps bid lists per product key in one static map shared across the app; an absent key reads as
 * an empty list.
 */
package com.taldavel.android.auctions.cache;

import com.taldavel.android.auctions.model.Bid;

import java.util.ArrayList;
import java.util.HashMap;

public class AppCache {

    public static HashMap<Integer, ArrayList<Bid>> bidsMap = new HashMap<>();

    public static void setBids(int productUuid, ArrayList<Bid> bids) {
        bidsMap.put(productUuid, bids);
    }

    public static ArrayList<Bid> getBids(int productUuid) {
        ArrayList<Bid> list = bidsMap.get(productUuid);

        // The empty list is new and never stored in the map.
        return list == null ? new ArrayList<Bid>() : list;
    }
}
