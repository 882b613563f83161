/*
 * Orders participants by last name. In "last_name" mode each last name has the first name
 * appended, and the results go through a primary-strength locale collator. Any other mode compares
 * uppercased last names with non-ASCII characters removed. A null last name on either side makes
 * the pair equal.
 */
package com.taldavel.android.events.lib.model.comparator;

import com.taldavel.android.events.lib.model.Participant;

import java.text.Collator;
import java.util.Comparator;
import java.util.Locale;

public class ParticipantComparator implements Comparator<Participant> {
	
	private String sortType = "last_name";

	public ParticipantComparator(String field) {
		sortType = field;
	}
	
	@Override
	public int compare(Participant lhs, Participant rhs) {
		if (sortType.equals("last_name") && lhs.getLastname() != null && rhs.getLastname() != null) {
			String lhsStr = lhs.getLastname();
			String rhsStr = rhs.getLastname();
			if (lhs.getFirstname() != null) {
				// The first name is appended with no separator, so "Lee" plus "Ann" is compared as
				// "LeeAnn".
				lhsStr += lhs.getFirstname();
			}
			if (rhs.getFirstname() != null) {
				rhsStr += rhs.getFirstname();
			}

			Collator collator = Collator.getInstance(Locale.getDefault());
			collator.setStrength(Collator.PRIMARY);
			return collator.compare(lhsStr, rhsStr);
		}
		if (lhs.getLastname() != null && rhs.getLastname() != null) {
			String s1 = lhs.getLastname().toUpperCase();
			s1 = s1.replaceAll("[^\\p{ASCII}]", "");
			String s2 = rhs.getLastname().toUpperCase();
			s2 = s2.replaceAll("[^\\p{ASCII}]", "");

			return s1.compareTo(s2);
		}
		return 0;
	}

}
