/*
 * Jackson-mapped registration result with an id, a uuid, a verified flag and a creation time
 * string, all read-only. Its id field is its own, separate from the inherited one.
 */
package com.taldavel.android.auctions.model;

import com.fasterxml.jackson.annotation.JsonProperty;

public class Registration extends AbstractModel {

    @JsonProperty("id")
    private int id;

    @JsonProperty("uuid")
    private String uuid;

    @JsonProperty("verified")
    private boolean verified;

    @JsonProperty("created_at")
    private String createdAt;

    public int getId()
    {
        return id;
    }

    public String getUuid()
    {
        return uuid;
    }

    public boolean isVerified()
    {
        return verified;
    }

    public String getCreatedAt()
    {
        return createdAt;
    }
}
