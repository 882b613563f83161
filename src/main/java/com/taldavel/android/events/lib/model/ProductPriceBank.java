/*
 * Serializable type with no fields, used as the bank member of ProductPrice.
 */
package com.taldavel.android.events.lib.model;

import java.io.Serializable;

public class ProductPriceBank implements Serializable {

	public ProductPriceBank() {

	}

}
