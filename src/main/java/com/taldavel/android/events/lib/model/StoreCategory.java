package com.taldavel.android.events.lib.model;

/**
 * A product category of the store; its products are the "store_products" dependency. The
 * activation flag is the category filter of the right drawer: it is not in the JSON and starts
 * true, so every category is shown until the user turns it off.
 */
public class StoreCategory extends AbstractModel {

	private String name;
	private String color;
	private boolean activated = true;

	public StoreCategory() {
	}

	public String getName() {
		return name;
	}

	public String getColor() {
		return color;
	}

	public boolean isActivated() {
		return activated;
	}

	public void setActivated(boolean activated) {
		this.activated = activated;
	}

}
