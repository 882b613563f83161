/*
 * Holds a name and an email privately, with no accessors.
 */
package com.taldavel.android.auctions.model;

public class User extends AbstractModel {

    private String name;
    private String email;
}
