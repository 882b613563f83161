/*
 * Jackson-mapped auction with a name, a description, start and end times kept as strings, and the
 * links and actions maps read from JSON. Products are not bound to a JSON key. They stay null
 * until setProducts attaches a list.
 */
package com.taldavel.android.auctions.model;

import com.fasterxml.jackson.annotation.JsonProperty;

import java.util.ArrayList;
import java.util.HashMap;

public class Auction extends AbstractModel {

    @JsonProperty("name")
    private String name;

    @JsonProperty("description")
    private String description;

    @JsonProperty("starts_at")
    private String startsAt;

    @JsonProperty("ends_at")
    private String endsAt;

    /**
     * Declares its own links map, separate from the inherited one, and getLinks returns this
     * field.
     */
    @JsonProperty("links")
    private HashMap links;

    @JsonProperty("actions")
    private HashMap<String, HashMap> actions;

    private ArrayList<Product> products;

    public String getName() {

        return name;
    }

    public String getDescription() {

        return description;
    }

    public String getStartsAt() {

        return startsAt;
    }

    public String getEndsAt() {

        return endsAt;
    }

    public HashMap getLinks() {
        return links;
    }

    public HashMap<String, HashMap> getActions() {
        return actions;
    }

    public Object getRegisterUrl() {
        // Requires actions to hold a "register" map and returns that map's "path" value as a plain
        // Object.
        return actions.get("register").get("path");
    }

    public ArrayList<Product> getProducts() {

        return products;
    }

    public void setProducts(ArrayList<Product> products) {

        this.products = products;
    }

}
