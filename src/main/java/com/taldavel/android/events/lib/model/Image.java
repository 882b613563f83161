package com.taldavel.android.events.lib.model;

import java.io.Serializable;

/**
 * A picture in several sizes (thumbnail, original), or a keyed resource such as a conference's
 * "banner" image.
 */
public class Image implements Serializable {

	private static final long serialVersionUID = -8786383046470302271L;

	private String thumbnail;
	private String original;
	private String key;
	private String resource;

	public Image() {
	}

	public String getThumbnail() {
		return thumbnail;
	}

	public String getOriginal() {
		return original;
	}

	public String getKey() {
		return key;
	}

	public String getResource() {
		return resource;
	}

}
