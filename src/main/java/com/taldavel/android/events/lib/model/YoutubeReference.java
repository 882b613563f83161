package com.taldavel.android.events.lib.model;

/**
 * A YouTube source of the conference, fetched for the "third_party_youtube" links. Only its id is
 * used.
 */
public class YoutubeReference extends AbstractModel {

	public YoutubeReference() {
	}

}
