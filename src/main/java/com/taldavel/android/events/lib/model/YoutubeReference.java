package com.taldavel.android.events.lib.model;

/**
 * A YouTube source of the conference, fetched for the "third_party_youtube" links: the playlist
 * whose videos the YouTube module lists, and the API key that reads it.
 */
public class YoutubeReference extends AbstractModel {

	private String playlist_id;
	private String api_key;

	public YoutubeReference() {
	}

	public String getPlaylist_id() {
		return playlist_id;
	}

	public String getApi_key() {
		return api_key;
	}

}
