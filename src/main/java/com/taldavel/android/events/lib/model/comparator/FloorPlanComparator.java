/*
 * Orders floor plans by title after uppercasing it and stripping every non-ASCII character, so
 * letter case does not affect the order. When two titles normalise to the same string and both
 * plans have a map value, the map strings, normalised the same way, break the tie.
 */
package com.taldavel.android.events.lib.model.comparator;

import com.taldavel.android.events.lib.model.Floorplan;

import java.util.Comparator;

public class FloorPlanComparator implements Comparator<Floorplan> {

    @Override
    public int compare(Floorplan lhs, Floorplan rhs) {
        if (lhs.getTitle() != null && rhs.getTitle() != null) {
            String title1 = lhs.getTitle().toUpperCase();
            // Non-ASCII letters are dropped outright rather than mapped to a plain letter, e.g.
            // "étage" uppercases to "ÉTAGE" and then becomes "TAGE".
            title1 = title1.replaceAll("[^\\p{ASCII}]", "");
            String title2 = rhs.getTitle().toUpperCase();
            title2 = title2.replaceAll("[^\\p{ASCII}]", "");

            if (lhs.getMap() != null && rhs.getMap() != null && title1.equals(title2)) {
                // same title: sub-compare on maps
                String subTitle1 = lhs.getMap().toUpperCase();
                subTitle1 = subTitle1.replaceAll("[^\\p{ASCII}]", "");
                String subTitle2 = rhs.getMap().toUpperCase();
                subTitle2 = subTitle2.replaceAll("[^\\p{ASCII}]", "");

                return subTitle1.compareTo(subTitle2);
            } else {
                return title1.compareTo(title2);
            }
        }
        return 0;
    }

}
