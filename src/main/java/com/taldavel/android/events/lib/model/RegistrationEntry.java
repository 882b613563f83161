package com.taldavel.android.events.lib.model;

/**
 * One answer of a participant's registration form. Its field is the "registration_fields"
 * dependency, and value is kept as the raw text: an option id, a JSON array of option ids or a
 * date, depending on the field type.
 */
public class RegistrationEntry extends AbstractModel {

	private String value;

	public RegistrationEntry() {
	}

	public String getValue() {
		return value;
	}

}
