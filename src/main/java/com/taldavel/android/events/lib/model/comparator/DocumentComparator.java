package com.taldavel.android.events.lib.model.comparator;

import com.taldavel.android.events.lib.model.Document;

import java.text.Collator;
import java.util.Comparator;
import java.util.Locale;

/**
 * Orders documents for the documents list. "document" groups the list under the type name of each
 * mimetype, so documents of one kind are kept together and sorted by name within it; "pdf" lists
 * PDFs only, so it sorts by name alone.
 */
public class DocumentComparator implements Comparator<Document> {

	private String sortType = "pdf";

	public DocumentComparator(String field) {
		sortType = field;
	}

	@Override
	public int compare(Document lhs, Document rhs) {
		if (sortType.equals("document")) {
			int kinds = kindOf(lhs.getMimetype()) - kindOf(rhs.getMimetype());
			if (kinds != 0) {
				return kinds;
			}
		}
		// Names compare with PRIMARY strength, which ignores case and accents; a null name on
		// either side makes the pair equal.
		if (lhs.getName() != null && rhs.getName() != null) {
			Collator collator = Collator.getInstance(Locale.getDefault());
			collator.setStrength(Collator.PRIMARY);
			return collator.compare(lhs.getName(), rhs.getName());
		}
		return 0;
	}

	/**
	 * Ranks a mimetype by the type name the list shows for it, with the same tests in the same
	 * order as UIUtil.getNameForMimeType: "text" and "vnd" types both count as documents. A null
	 * mimetype ranks last.
	 */
	private static int kindOf(String mimetype) {
		if (mimetype == null) {
			return 6;
		} else if (mimetype.contains("pdf")) {
			return 0;
		} else if (mimetype.contains("image")) {
			return 1;
		} else if (mimetype.contains("video")) {
			return 2;
		} else if (mimetype.contains("audio")) {
			return 3;
		} else if (mimetype.contains("text") || mimetype.contains("vnd")) {
			return 4;
		}
		return 5;
	}

}
