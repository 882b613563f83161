/*
 * Serializable price bean grouping a currency object, a bank object and a fractional amount. All
 * three are null until set.
 */
package com.taldavel.android.events.lib.model;

import java.io.Serializable;

public class ProductPrice implements Serializable {

	private ProductPriceCurrency currency;
	private ProductPriceBank bank;
	/**
	 * The amount is kept as a string, and nothing here parses it or checks that it is numeric.
	 */
	private String fractional;

	public ProductPrice() {

	}

	public ProductPriceCurrency getCurrency() {
		return currency;
	}

	public void setCurrency(ProductPriceCurrency currency) {
		this.currency = currency;
	}

	public ProductPriceBank getBank() {
		return bank;
	}

	public void setBank(ProductPriceBank bank) {
		this.bank = bank;
	}

	public String getFractional() {
		return fractional;
	}

	public void setFractional(String fractional) {
		this.fractional = fractional;
	}

}
