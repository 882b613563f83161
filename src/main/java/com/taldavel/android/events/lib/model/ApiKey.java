package com.taldavel.android.events.lib.model;

import java.io.Serializable;

/**
 * An entry of the configuration's apikeys list. No field is read, so an instance carries no data;
 * unknown JSON properties are skipped by the parser settings.
 */
public class ApiKey implements Serializable {

	private static final long serialVersionUID = -6154733829414736271L;

	public ApiKey() {

	}

}
