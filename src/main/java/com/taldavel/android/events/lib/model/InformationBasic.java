package com.taldavel.android.events.lib.model;

/**
 * An information item of type html, url, video or pdf. value is the content or the address to
 * open.
 */
public class InformationBasic extends Information {

	private String value;

	public InformationBasic() {
	}

	public String getValue() {
		return value;
	}

}
