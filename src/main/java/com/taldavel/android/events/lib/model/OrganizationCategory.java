/*
 * A category of organizations, holding only its own name.
 */
package com.taldavel.android.events.lib.model;

public class OrganizationCategory extends AbstractModel {

	private String name;

	public OrganizationCategory() {
	}

	public String getName() {
		return name;
	}

}
