package com.taldavel.android.events.lib.model;

/**
 * A sponsorship level. position orders the levels, the lowest first.
 */
public class OrganizationLevel extends AbstractModel {

	private String name;
	private int position;

	public OrganizationLevel() {
	}

	public String getName() {
		return name;
	}

	public int getPosition() {
		return position;
	}

}
