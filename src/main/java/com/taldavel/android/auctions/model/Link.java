/*
 * Holds an HTTP method and a URL as private strings, with no accessors.
 */
package com.taldavel.android.auctions.model;

public class Link {

    private String method;
    private String url;
}
