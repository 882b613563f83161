package com.taldavel.android.events.lib.model;

import java.io.Serializable;

/**
 * A validation rule of a registration field. No rule is read, so an instance carries no data.
 */
public class RegistrationFieldValidation implements Serializable {

	public RegistrationFieldValidation() {

	}

}
