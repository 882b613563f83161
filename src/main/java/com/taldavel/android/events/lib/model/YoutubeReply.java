/*
 * Top-level YouTube API reply holding its YoutubeItem objects under the items key. The list stays
 * null until it is set or read from JSON.
 */
package com.taldavel.android.events.lib.model;

import java.io.Serializable;
import java.util.ArrayList;

public class YoutubeReply implements Serializable {

	private ArrayList<YoutubeItem> items;

	public YoutubeReply() {

	}

	public ArrayList<YoutubeItem> getItems() {
		return items;
	}

	public void setItems(ArrayList<YoutubeItem> items) {
		this.items = items;
	}

}
