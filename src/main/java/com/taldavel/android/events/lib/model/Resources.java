/*
 * Serializable holder for four variants of a front image, each read from its own JSON key. Only
 * getters are offered, so Jackson fills the fields through their annotations.
 */
package com.taldavel.android.events.lib.model;

import com.fasterxml.jackson.annotation.JsonProperty;

import java.io.Serializable;

/**
 * Model for front resources
 */
public class Resources implements Serializable {

	/**
	 * The hyphenated JSON keys cannot be Java names, so each one is mapped to its field by
	 * explicit name.
	 */
	@JsonProperty("Front-Landscape")
	private String frontLandscape;
	@JsonProperty("Front-Portrait")
	private String frontPortrait;
	@JsonProperty("Front")
	private String front;
	@JsonProperty("Front-ExtraSmall")
	private String frontExtraSmall;

	private static final long serialVersionUID = -548902892904745410L;

	public String getFrontLandscape() {
		return frontLandscape;
	}

	public String getFrontPortrait() {
		return frontPortrait;
	}

	public String getFront() {
		return front;
	}

	public String getFrontExtraSmall() {
		return frontExtraSmall;
	}

}
