package com.taldavel.android.events.lib.model;

import java.io.Serializable;

/**
 * The contentDetails part of a YouTube API item: the id of the video to play.
 */
public class YoutubeContentDetails implements Serializable {

	private String videoId;

	public YoutubeContentDetails() {

	}

	public String getVideoId() {
		return videoId;
	}

}
