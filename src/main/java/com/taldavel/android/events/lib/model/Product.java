package com.taldavel.android.events.lib.model;

import java.util.List;

/**
 * A product of the store. Its categories are the "store_categories" links and its documents the
 * "store_product_documents" ones. UIUtil formats the price.
 */
public class Product extends AbstractModel {

	private String name;
	private String description;
	private String url;
	private int quantity;
	/**
	 * No default list, so getImages is null when the JSON omits images.
	 */
	private List<ProductImage> images;
	private ProductPrice price;

	public Product() {
	}

	public String getName() {
		return name;
	}

	public String getDescription() {
		return description;
	}

	public String getUrl() {
		return url;
	}

	public int getQuantity() {
		return quantity;
	}

	public List<ProductImage> getImages() {
		return images;
	}

	public ProductPrice getPrice() {
		return price;
	}

}
