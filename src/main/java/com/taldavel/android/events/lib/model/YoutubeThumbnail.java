package com.taldavel.android.events.lib.model;

import java.io.Serializable;

/**
 * One thumbnail size of a YouTube item.
 */
public class YoutubeThumbnail implements Serializable {

	private String url;

	public YoutubeThumbnail() {

	}

	public String getUrl() {
		return url;
	}

}
