package com.taldavel.android.events.lib.model;

import java.io.Serializable;

/**
 * One picture of a product: a thumbnail for the list and a large version for the gallery.
 */
public class ProductImage implements Serializable {

	private static final long serialVersionUID = 6006935442306484335L;

	private String thumbnail;
	private String large;

	public ProductImage() {

	}

	public String getThumbnail() {
		return thumbnail;
	}

	public String getLarge() {
		return large;
	}

}
