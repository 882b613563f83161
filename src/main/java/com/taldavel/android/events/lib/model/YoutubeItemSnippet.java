package com.taldavel.android.events.lib.model;

import java.io.Serializable;
import java.util.Map;

/**
 * The snippet part of a YouTube API item. The names are YouTube's own, so they are camel case.
 * thumbnails is keyed by size name ("default", "medium", "high", "standard"...).
 */
public class YoutubeItemSnippet implements Serializable {

	private String title;
	private String publishedAt;
	private Map<String, YoutubeThumbnail> thumbnails;

	public YoutubeItemSnippet() {

	}

	public String getTitle() {
		return title;
	}

	public String getPublishedAt() {
		return publishedAt;
	}

	public Map<String, YoutubeThumbnail> getThumbnails() {
		return thumbnails;
	}

}
