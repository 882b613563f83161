/*
 * Bean for one item of a YouTube API reply, holding its snippet and content details objects. It
 * extends AbstractModel, but the item's own id key is ignored both when reading and when writing
 * JSON.
 */
package com.taldavel.android.events.lib.model;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;

import java.io.Serializable;

@JsonIgnoreProperties({"id"}) // YouTube's item id is a string, not the int id of AbstractModel
public class YoutubeItem extends AbstractModel implements Serializable {

	private YoutubeItemSnippet snippet;
	private YoutubeContentDetails contentDetails;

	public YoutubeItem() {

	}

	public YoutubeItemSnippet getSnippet() {
		return snippet;
	}

	public void setSnippet(YoutubeItemSnippet snippet) {
		this.snippet = snippet;
	}

	public YoutubeContentDetails getContentDetails() {
		return contentDetails;
	}

	public void setContentDetails(YoutubeContentDetails contentDetails) {
		this.contentDetails = contentDetails;
	}

}
