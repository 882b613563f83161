/*
 * Orders directory items alphabetically by name using case-sensitive String ordering; if either
 * name is null the pair counts as equal.
 */
package com.taldavel.android.events.lib.model.comparator;

import com.taldavel.android.events.lib.model.DirectoryItem;

import java.util.Comparator;

public class DirectoryItemComparator implements Comparator<DirectoryItem> {

    @Override
    public int compare(DirectoryItem lhs, DirectoryItem rhs) {
        if (lhs.getName() != null && rhs.getName() != null) {
            return lhs.getName().compareTo(rhs.getName());
        }
        return 0;
    }

}
