/*
 * Filter model with a label, a sort flag and JSON-mapped property key and last name; only the
 * property key is exposed.
 */
package com.taldavel.android.events.lib.model;

import com.fasterxml.jackson.annotation.JsonProperty;

public class Filter extends AbstractModel {
    private String label;
    @JsonProperty("property_key")
    private String propertyKey;
    private boolean ascending;
    @JsonProperty("last_name")
    private String lastName;

    public String getPropertyKey() {
        return propertyKey;
    }
}
