package com.taldavel.android.events.lib.views;

import android.content.Context;
import android.util.AttributeSet;

/**
 * The events lib's name for the auctions PinnedSectionListView: same behaviour, and
 * {@code PinnedSectionListView.PinnedSectionListAdapter} resolves to the inherited interface.
 */
public class PinnedSectionListView extends com.taldavel.android.auctions.views.PinnedSectionListView {

    public PinnedSectionListView(Context context) {
        super(context);
    }

    public PinnedSectionListView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public PinnedSectionListView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }
}
