package com.taldavel.android.auctions.viewpagerindicator;

/**
 * Interface for an adapter which provides icons for pages.
 */
public interface IconPagerAdapter {
    /**
     * Get icon representing the page at {@code index} in the adapter.
     */
    int getIconResId(int index);

    /**
     * Return the number of views available.
     */
    int getCount();
}
