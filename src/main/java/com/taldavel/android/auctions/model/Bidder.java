package com.taldavel.android.auctions.model;

import com.fasterxml.jackson.annotation.JsonProperty;

/**
 * Someone registered to bid: the register form's fields and the uuid that the server returns for
 * the registration, which bids and verification then name.
 */
public class Bidder extends AbstractModel {

    @JsonProperty("uuid")
    private String uuid;

    @JsonProperty("first_name")
    private String firstName;

    @JsonProperty("last_name")
    private String lastName;

    @JsonProperty("email")
    private String email;

    public String getUuid() {
        return uuid;
    }

    public void setUuid(String uuid) {
        this.uuid = uuid;
    }

    public String getFirstName() {
        return firstName;
    }

    public void setFirstName(String firstName) {
        this.firstName = firstName;
    }

    public String getLastName() {
        return lastName;
    }

    public void setLastName(String lastName) {
        this.lastName = lastName;
    }

    public String getEmail() {
        return email;
    }

    public void setEmail(String email) {
        this.email = email;
    }

    /**
     * First and last name, as the bid confirmation and the bid failure alert address the bidder.
     */
    public String getName() {
        return firstName + " " + lastName;
    }
}
