/*
 * Declares the view calls needed to show an image loaded from a URL, with a default drawable.
 */
package com.taldavel.android.auctions.views;

import android.support.annotation.DrawableRes;

public interface INetworkImageView {
    void setVisibility(int visibility);

    void setDefaultImageResId(@DrawableRes int resId);

    void bringToFront();

    void setImageUrl(String url);
}
