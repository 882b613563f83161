package com.taldavel.android.events.lib.model.comparator;

import com.taldavel.android.events.lib.model.Product;

import java.util.Comparator;

/**
 * Orders products by name for the products list. Every sort type the list offers ("categories",
 * "last_name", "organization", "favorite") either groups rows by the upper-cased first letter of
 * the name or keeps the sorted order inside a category, so all of them sort on the upper-cased
 * name. That keeps names with the same initial next to each other, which the grouping needs.
 */
public class ProductComparator implements Comparator<Product> {

	private String sortType = "categories";

	public ProductComparator(String field) {
		sortType = field;
	}

	@Override
	public int compare(Product lhs, Product rhs) {
		// A null name sorts after any other, and two null names are equal.
		if (lhs.getName() == null) {
			return rhs.getName() == null ? 0 : 1;
		}
		if (rhs.getName() == null) {
			return -1;
		}
		return lhs.getName().toUpperCase().compareTo(rhs.getName().toUpperCase());
	}

}
