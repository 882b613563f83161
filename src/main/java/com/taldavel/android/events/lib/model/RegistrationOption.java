package com.taldavel.android.events.lib.model;

import com.fasterxml.jackson.annotation.JsonProperty;

/**
 * A choice of a select, radio or checkbox registration field. Entries store optionId, and value
 * is the label shown.
 */
public class RegistrationOption extends AbstractModel {

	@JsonProperty("option_id")
	private String optionId;
	private String value;

	public RegistrationOption() {
	}

	public String getOptionId() {
		return optionId;
	}

	public String getValue() {
		return value;
	}

}
