/*
 * Checked exception whose getMessage override returns the inherited message.
 */
package com.taldavel.android.auctions.model;

public class NetworkException extends Exception {

    @Override
    public String getMessage() {
        return super.getMessage();
    }
}
