package com.taldavel.android.auctions.views;

import android.content.Context;
import android.util.AttributeSet;

/**
 * The events lib's NetworkImageView (Glide, with the bundled assets as the fallback), under the
 * auctions module's name and interface.
 */
public class NetworkImageView extends com.taldavel.android.events.lib.views.NetworkImageView
        implements INetworkImageView {

    public NetworkImageView(Context context) {
        super(context);
    }

    public NetworkImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public NetworkImageView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }
}
