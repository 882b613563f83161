package com.taldavel.android.events.lib.model;

import android.graphics.Bitmap;

import com.fasterxml.jackson.annotation.JsonIgnore;

/**
 * A floor plan. map is the name of the map shown under the title. The bitmap is loaded from the
 * stored file after parsing; it is transient, so a serialized copy comes back without it.
 */
public class Floorplan extends AbstractModel {

	private String title;
	private String map;
	private Image image;
	private transient Bitmap bitmap;

	public Floorplan() {
	}

	public String getTitle() {
		return title;
	}

	public String getMap() {
		return map;
	}

	public Image getImage() {
		return image;
	}

	/**
	 * Ignored by Jackson, so the bitmap is never read from or written to JSON.
	 */
	@JsonIgnore
	public Bitmap getBitmap() {
		return bitmap;
	}

	public void setBitmap(Bitmap bitmap) {
		this.bitmap = bitmap;
	}

}
