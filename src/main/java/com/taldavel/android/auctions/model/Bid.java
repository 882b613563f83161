/*
 * Jackson-mapped bid: the bidder id, and the price and creation time kept as strings. Product
 * matches bids to each other by bidder id.
 */
package com.taldavel.android.auctions.model;

import com.fasterxml.jackson.annotation.JsonProperty;

public class Bid extends AbstractModel {

    @JsonProperty("bidder_id")
    private int bidderId;

    @JsonProperty("price")
    private String price;

    @JsonProperty("created_at")
    private String createdAt;

    public int getBidderId() {
        return bidderId;
    }

    public String getPrice() {
        return price;
    }

    public String getCreatedAt() {
        return createdAt;
    }
}
