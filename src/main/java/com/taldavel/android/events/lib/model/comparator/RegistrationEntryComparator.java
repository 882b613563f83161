/*
 * Orders registration entries by their linked registration field: lower depth first, and within
 * the same depth by ascending position, each found by subtracting one value from the other.
 */
package com.taldavel.android.events.lib.model.comparator;

import com.taldavel.android.events.lib.model.RegistrationEntry;
import com.taldavel.android.events.lib.model.RegistrationField;

import java.util.Comparator;

public class RegistrationEntryComparator implements Comparator<RegistrationEntry> {

    @Override
    public int compare(RegistrationEntry lhs, RegistrationEntry rhs) {
        RegistrationField lhsField = (RegistrationField) lhs.getDependency("registration_fields");
        RegistrationField rhsField = (RegistrationField) rhs.getDependency("registration_fields");
        if (lhsField.getDepth() == rhsField.getDepth()) {
            // E.g. positions 4 and 1 at equal depth return 3, which puts position 1 first.
            return lhsField.getPosition() - rhsField.getPosition();
        }
        return lhsField.getDepth() - rhsField.getDepth();
    }

}
