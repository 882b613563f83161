/*
 * Orders organizations in one of three modes chosen at construction: sponsors, organizations or
 * categories. Sponsor mode ranks by sponsor level, then by sort number, then by the linked
 * directory item's name. Organization mode sorts names case-insensitively, and category mode sorts
 * by the first linked category's name. Whenever the chosen mode cannot decide, a pair with both
 * names set falls through to a locale-aware comparison in reverse name order.
 */
package com.taldavel.android.events.lib.model.comparator;

import com.taldavel.android.events.lib.model.DirectoryItem;
import com.taldavel.android.events.lib.model.Organization;
import com.taldavel.android.events.lib.model.OrganizationCategory;

import java.text.Collator;
import java.util.Comparator;
import java.util.Locale;

public class OrganizationComparator implements Comparator<Organization> {

    /**
     * Compared against the three SORT_ constants; any other value skips every mode branch and goes
     * straight to the reverse-name fallback at the end.
     */
    private int sortType = 0;
    public static int SORT_FOR_SPONSORS = 0;
    public static int SORT_FOR_ORGANIZATIONS = 1;
    public static int SORT_FOR_CATEGORIES = 2;

    public OrganizationComparator(int sort_type) {
        sortType = sort_type;
    }

    @Override
    public int compare(Organization lhs, Organization rhs) {
        if (sortType == SORT_FOR_SPONSORS) {
            // An organization without a sponsor level sorts after one that has a level; when both
            // lack a level, the pair drops to the name fallback below.
            if (lhs.getSponsor_level() == null && rhs.getSponsor_level() != null) {
                return 1;
            }
            if (lhs.getSponsor_level() != null && rhs.getSponsor_level() == null) {
                return -1;
            }
            if (lhs.getSponsor_level() != null && rhs.getSponsor_level() != null) {
                // Levels that differ decide the order by their natural ordering, with a missing level
                // last; equal levels move on to the sort number.
                if (lhs.getSponsor_level().getLevel() != null
                        ? !lhs.getSponsor_level().getLevel().equals(rhs.getSponsor_level().getLevel())
                        : rhs.getSponsor_level().getLevel() != null) {
                    if (lhs.getSponsor_level().getLevel() == null) {
                        return 1;
                    }
                    if (rhs.getSponsor_level().getLevel() == null) {
                        return -1;
                    }
                    return lhs.getSponsor_level().getLevel().compareTo(rhs.getSponsor_level().getLevel());
                }
                // else compare sponsorship_order
                else {

                    if (lhs.getSponsor_level_sort() != null && rhs.getSponsor_level_sort() != null) {
                        // Ascending by sort number, e.g. sorts 2 and 5 give -3, so sort 2 comes
                        // first.
                        return lhs.getSponsor_level_sort().intValue() - rhs.getSponsor_level_sort().intValue();
                    } else {
                        // else compare company names of the directory items
                        DirectoryItem left_di = (DirectoryItem) lhs.getDependency("directory_items");
                        // The directory item comes from the "directory_items" dependency; both
                        // sides must have one for this tiebreak, otherwise the pair falls through
                        // to the name fallback.
                        DirectoryItem right_di = (DirectoryItem) rhs.getDependency("directory_items");
                        if (left_di != null && right_di != null) {
                            // PRIMARY strength makes names that differ only in case or accents
                            // compare as equal.
                            Collator collator = Collator.getInstance(Locale.getDefault());
                            collator.setStrength(Collator.PRIMARY);
                            return collator.compare(left_di.getName(), right_di.getName());
                        }
                    }
                }
            }
        }
        if (sortType == SORT_FOR_ORGANIZATIONS && lhs.getName() != null && rhs.getName() != null) {
            return lhs.getName().compareToIgnoreCase(rhs.getName());
        }
        else if (sortType == SORT_FOR_CATEGORIES && rhs.getDependencies("organization_categories") != null && !rhs.getDependencies("organization_categories").isEmpty() && lhs.getDependencies("organization_categories") != null && !lhs.getDependencies("organization_categories").isEmpty()) {
            // Only the first category of each organization counts; if either first entry or its
            // name is null, the organization names are compared case-sensitively instead.
            if (lhs.getDependencies("organization_categories").get(0) != null && rhs.getDependencies("organization_categories").get(0) != null) {
                OrganizationCategory ocLhs = (OrganizationCategory) lhs.getDependencies("organization_categories").get(0);
                OrganizationCategory ocRhs = (OrganizationCategory) rhs.getDependencies("organization_categories").get(0);
                if (ocLhs != null && ocRhs != null && ocLhs.getName() != null && ocRhs.getName() != null) {
                    return ocLhs.getName().compareTo(ocRhs.getName());
                }
            }
            return lhs.getName().compareTo(rhs.getName());
        }
        else if (lhs.getName() != null && rhs.getName() != null) {
            Collator collator = Collator.getInstance(Locale.getDefault());
            collator.setStrength(Collator.PRIMARY);
            // The arguments are reversed, so names sort descending, e.g. "Beta" comes before
            // "Alpha".
            return collator.compare(rhs.getName(), lhs.getName());

        }
        return 0;
    }

}
