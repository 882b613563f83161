/*
 * Adds no behaviour of its own: each of the three constructors passes its arguments unchanged to
 * the library class's matching constructor, for creation in code, from XML, and from XML with a
 * default style.
 */
package com.taldavel.android.auctions.viewpagerindicator;

import android.content.Context;
import android.util.AttributeSet;

/**
 * The viewpagerindicator library's CirclePageIndicator, under the auctions module's name and
 * PageIndicator interface.
 */
public class CirclePageIndicator extends com.viewpagerindicator.CirclePageIndicator implements PageIndicator {

    public CirclePageIndicator(Context context) {
        super(context);
    }

    public CirclePageIndicator(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public CirclePageIndicator(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }
}
