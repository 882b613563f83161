package com.taldavel.android.events.lib.model;

import java.io.Serializable;

/**
 * The currency of a price. subunit_to_unit is the number of fractional units in one unit (100 for
 * cents), and html_entity the symbol shown after the amount, e.g. "$".
 */
public class ProductPriceCurrency implements Serializable {

	private int subunit_to_unit;
	private String html_entity;

	public ProductPriceCurrency() {

	}

	public int getSubunit_to_unit() {
		return subunit_to_unit;
	}

	public String getHtml_entity() {
		return html_entity;
	}

}
