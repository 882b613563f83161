package com.taldavel.android.auctions.viewpagerindicator;

import android.support.v4.view.ViewPager;

/**
 * This is itself a page change listener, so it can be registered on the ViewPager.
 * setOnPageChangeListener forwards those same events to one more listener.
 */
public interface PageIndicator extends ViewPager.OnPageChangeListener {

    void setViewPager(ViewPager view);

    /**
     * Attaches to the pager and starts at initialPosition instead of the first page.
     */
    void setViewPager(ViewPager view, int initialPosition);

    /**
     * Set a page change listener which will receive forwarded events.
     */
    void setOnPageChangeListener(ViewPager.OnPageChangeListener listener);

    /**
     * Notify the indicator that the fragment list has changed.
     */
    void notifyDataSetChanged();

    /**
     * <p>Set the current page of both the ViewPager and indicator.</p>
     * <p/>
     * <p>This <strong>must</strong> be used if you need to set the page before
     * the views are drawn on screen (e.g., default start page).</p>
     */
    void setCurrentItem(int item);
}
