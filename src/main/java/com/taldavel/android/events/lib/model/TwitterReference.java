package com.taldavel.android.events.lib.model;

import com.fasterxml.jackson.annotation.JsonProperty;

/**
 * The Twitter search of the conference: the hashtag (or "@account") to show, and the OAuth
 * credentials of the account that runs the search.
 */
public class TwitterReference extends AbstractModel {

	private String hashtag;
	@JsonProperty("consumer_key")
	private String consumerKey;
	@JsonProperty("consumer_secret")
	private String consumerSecret;
	@JsonProperty("access_token")
	private String accessToken;
	@JsonProperty("access_token_secret")
	private String accessTokenSecret;

	public TwitterReference() {
	}

	public String getHashtag() {
		return hashtag;
	}

	public String getConsumerKey() {
		return consumerKey;
	}

	public String getConsumerSecret() {
		return consumerSecret;
	}

	public String getAccessToken() {
		return accessToken;
	}

	public String getAccessTokenSecret() {
		return accessTokenSecret;
	}

}
