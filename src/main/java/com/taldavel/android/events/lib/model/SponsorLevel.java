package com.taldavel.android.events.lib.model;

import java.io.Serializable;

/**
 * A sponsor's rank: the level name and its position, lower levels sorting first.
 */
public class SponsorLevel implements Serializable {

	private static final long serialVersionUID = -4433226452964316297L;

	private String name;
	/**
	 * Boxed, so getLevel returns null until a level is set.
	 */
	private Integer level;

	public SponsorLevel() {
	}

	public void setName(String name) {
		this.name = name;
	}

	public Integer getLevel() {
		return level;
	}

	public void setLevel(Integer level) {
		this.level = level;
	}

}
