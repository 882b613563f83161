package com.taldavel.android.events.lib.model;

/**
 * A web page of the conference shown in the web view module.
 */
public class WebviewReference extends AbstractModel {

	private String url;

	public WebviewReference() {
	}

	public String getUrl() {
		return url;
	}

}
