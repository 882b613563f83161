/*
 * Jackson-mapped product with prices, bid data, image URL maps and action paths, plus helpers that
 * relate it to the locally stored bidder. The image helpers pick URLs out of each image map by
 * type. isLeading, hasBid and lastBidPrice read the current bidder and that bidder's saved bids
 * from PreferencesManager. hasBid and lastBidPrice also read this product's cached bids from
 * AppCache by id. All three match bids by bidder id.
 */
package com.taldavel.android.auctions.model;

import com.taldavel.android.auctions.cache.AppCache;
import com.taldavel.android.auctions.utils.PreferencesManager;
import com.fasterxml.jackson.annotation.JsonProperty;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;

public class Product extends AbstractModel {

    /**
     * Own id field, separate from the inherited one. getId and the AppCache lookups use this
     * value.
     */
    @JsonProperty("id")
    private int id;

    @JsonProperty("name")
    private String name;

    @JsonProperty("description")
    private String description;

    @JsonProperty("website")
    private String website;

    @JsonProperty("start_price")
    private float startPrice;

    @JsonProperty("bid_increment")
    private float bidIncrement;

    @JsonProperty("current_price")
    private float currentPrice;

    @JsonProperty("bids_count")
    private int bidsCount;

    @JsonProperty("last_bid")
    private Bid lastBid;

    /**
     * Each entry maps "original_url", "square_url" and "thumb_url" to URL values. The image
     * helpers assume this list is non-null.
     */
    @JsonProperty("images")
    private ArrayList<LinkedHashMap> images;

    @JsonProperty("links")
    private HashMap links;

    @JsonProperty("actions")
    private HashMap<String, HashMap> actions;

    public int getId() {
        return id;
    }

    public String getName() {
        return name;
    }

    public String getDescription() {
        return description;
    }

    public String getWebsite() {
        return website;
    }

    public float getBidIncrement() {
        return bidIncrement;
    }

    public boolean hasImages() {
        return !images.isEmpty();
    }

    /**
     * Maps the type to a key and returns that entry's string form. Any unknown type falls back to
     * "square_url": for example, "thumb" reads "thumb_url", but "small" reads "square_url". The
     * index must be within the list.
     */
    private String getImageUrl(String imageType, int index) {

        String imageUrl;

        switch (imageType) {
            case "original":
                imageUrl = images.get(index).get("original_url").toString();
                break;
            case "square":
                imageUrl = images.get(index).get("square_url").toString();
                break;
            case "thumb":
                imageUrl = images.get(index).get("thumb_url").toString();
                break;
            default:
                imageUrl = images.get(index).get("square_url").toString();
                break;
        }

        return imageUrl;
    }

    public String[] getOriginalImagesUrls() {

        // The array matches the list's size and order, so an empty list gives an empty array.
        String[] originalImages = new String[images.size()];

        for(int i=0; i < images.size(); i++) {
            originalImages[i] = getImageUrl("original", i);
        }

        return originalImages;
    }

    public String[] getSquareImagesUrls() {

        String[] originalImages = new String[images.size()];

        for(int i=0; i < images.size(); i++) {
            originalImages[i] = getImageUrl("square", i);
        }

        return originalImages;
    }

    /**
     * Reads only the first image, so it needs hasImages to be true.
     */
    public String getThumbnailUrl() {

        return images.get(0).get("thumb_url").toString();
    }

    public float getStartPrice() {
        return startPrice;
    }

    public float getCurrentPrice() {
        return currentPrice;
    }

    public int getBidCount() {
        return bidsCount;
    }

    public HashMap getLinks() {
        return links;
    }

    public HashMap<String, HashMap> getActions() {
        return actions;
    }

    public Object getSubmitBidUrl() {
        // Requires a "bid" map in actions and returns its "path" value as a plain Object.
        return actions.get("bid").get("path");
    }

    public Bid getLastBid() {
        return lastBid;
    }

    public int getLastBidderId() {
        // Returns -1 when no last bid was received.
        if(lastBid != null)
            return lastBid.getBidderId();
        else
            return -1;
    }

    /**
     * True when any saved bid of the current bidder has the same bidder id as this product's last
     * bid. For example, saved ids [4, 9] and last bidder 9 give true. With no saved bidder, the
     * result is false.
     */
    public boolean isLeading(){
        Bidder bidder = PreferencesManager.INSTANCE.getBidder();
        if(bidder != null) {
            ArrayList<Bid> bids = PreferencesManager.INSTANCE.getBids(bidder.getUuid());
            for (Bid b : bids) {
                if (b.getBidderId() == getLastBidderId()) {
                    //This person is currently winning the bid on this product.
                    return true;
                }
            }
        }
        return false;
    }

    public boolean hasBid(){
        Bidder bidder = PreferencesManager.INSTANCE.getBidder();
        if(bidder != null) {
            ArrayList<Bid> prevBids = PreferencesManager.INSTANCE.getBids(bidder.getUuid());
            ArrayList<Bid> bids = AppCache.getBids(this.id);

            // A null or empty list on either side ends the check with false, without looping.
            if(prevBids != null && !prevBids.isEmpty() && bids != null && !bids.isEmpty()) {
                // Compares every cached bid with every saved bid and stops at the first shared
                // bidder id.
                for (Bid lb : bids) {
                    for(Bid bid:prevBids){
                        if (lb.getBidderId() == bid.getBidderId()) {
                            //This person has already bid on this product.
                            return true;
                        }
                    }
                }
            }
        }

        return false;
    }

    /**
     * Uses the same matching as hasBid, but returns the price of the matching saved bid. For
     * example, with cached bidder 7 and saved bids (3, "10") and (7, "12"), it returns "12".
     * Returns "" when there is no bidder or no match.
     */
    public String lastBidPrice() {
        Bidder bidder = PreferencesManager.INSTANCE.getBidder();
        if(bidder != null) {
            ArrayList<Bid> prevBids = PreferencesManager.INSTANCE.getBids(bidder.getUuid());
            ArrayList<Bid> bids = AppCache.getBids(this.id);

            if(prevBids != null && !prevBids.isEmpty() && bids != null && !bids.isEmpty()) {
                for (Bid lb : bids) {
                    for(Bid bid:prevBids) {
                        if (lb.getBidderId() == bid.getBidderId()) {
                            //This person has already bid on this product.
                            return bid.getPrice();
                        }
                    }
                }
            }
        }
        return "";
    }

}
