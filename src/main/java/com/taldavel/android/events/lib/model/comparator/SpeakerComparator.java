/*
 * Orders speakers by a field named at construction. "last_name" and "favorite" both compare
 * uppercased last names with non-ASCII characters removed; "country" compares country names looked
 * up from the uppercased codes; "expertise" compares uppercased expertise text. When the chosen
 * field is missing on either side, or the mode is unrecognised, raw last names decide.
 */
package com.taldavel.android.events.lib.model.comparator;

import com.taldavel.android.events.lib.model.Speaker;
import com.taldavel.android.events.lib.utils.Countries;

import java.util.Comparator;

public class SpeakerComparator implements Comparator<Speaker> {

    private String sortType = "last_name";

    public SpeakerComparator(String field) {
        sortType = field;
    }

    @Override
    public int compare(Speaker lhs, Speaker rhs) {
        if (sortType.equals("last_name")) {
            if (lhs.getLast_name() != null && rhs.getLast_name() != null) {
                String s1 = lhs.getLast_name().toUpperCase();
                // E.g. "Müller" becomes "MLLER", so it sorts before "MOORE".
                s1 = s1.replaceAll("[^\\p{ASCII}]", "");
                String s2 = rhs.getLast_name().toUpperCase();
                s2 = s2.replaceAll("[^\\p{ASCII}]", "");

                return s1.compareTo(s2);
            }
        } else if (sortType.equals("country")) {
            String countryCodeSort1 = lhs.getCountry();
            String countryCodeSort2 = rhs.getCountry();
            // Empty codes count as missing, so such pairs go to the last-name fallback.
            if (countryCodeSort1 != null && countryCodeSort2 != null && !countryCodeSort1.isEmpty() && !countryCodeSort2.isEmpty()) {
                countryCodeSort1 = countryCodeSort1.toUpperCase();
                countryCodeSort2 = countryCodeSort2.toUpperCase();
                // Codes are turned into names through Countries before comparing, so the order
                // follows the looked-up names rather than the codes themselves.
                countryCodeSort1 = Countries.getNameFromCode(countryCodeSort1);
                countryCodeSort2 = Countries.getNameFromCode(countryCodeSort2);

                countryCodeSort1 = countryCodeSort1.replaceAll("[^\\p{ASCII}]", "");
                countryCodeSort2 = countryCodeSort2.replaceAll("[^\\p{ASCII}]", "");

                return countryCodeSort1.compareTo(countryCodeSort2);
            }
        } else if (sortType.equals("expertise")) {
            if (lhs.getExpertise() != null && rhs.getExpertise() != null) {
                String s1 = lhs.getExpertise().toUpperCase();
                // Unlike the other modes, non-ASCII characters are kept here.
                String s2 = rhs.getExpertise().toUpperCase();

                return s1.compareTo(s2);
            }
        } else if (sortType.equals("favorite")) {
            // Gives the same order as "last_name"; no favourite flag is consulted.
            if (lhs.getLast_name() != null && rhs.getLast_name() != null) {
                String s1 = lhs.getLast_name().toUpperCase();
                s1 = s1.replaceAll("[^\\p{ASCII}]", "");
                String s2 = rhs.getLast_name().toUpperCase();
                s2 = s2.replaceAll("[^\\p{ASCII}]", "");

                return s1.compareTo(s2);
            }
        }
        // When the chosen mode cannot decide, raw case-sensitive last names are compared; if
        // either is null, null last names sort first.
        if (lhs.getLast_name() != null && rhs.getLast_name() != null) {
            return lhs.getLast_name().compareTo(rhs.getLast_name());
        }
        if (lhs.getLast_name() == null && rhs.getLast_name() == null) {
            return 0;
        }
        return lhs.getLast_name() == null ? -1 : 1;
    }

}
