/*
 * Serializable bean with three strings: a callout, a URL and a pin color. Each is null until its
 * setter runs after the no-argument constructor, and no setter checks or changes its value.
 */
package com.taldavel.android.events.lib.model;

import java.io.Serializable;

public class Images implements Serializable {

	private static final long serialVersionUID = 7922769429578618140L;
	private String callout;
	private String url;
	private String pincolor;
	
	public Images() {

	}

	public String getCallout() {
		return callout;
	}

	public void setCallout(String callout) {
		this.callout = callout;
	}

	public String getUrl() {
		return url;
	}

	public void setUrl(String url) {
		this.url = url;
	}

	public String getPincolor() {
		return pincolor;
	}

	public void setPincolor(String pincolor) {
		this.pincolor = pincolor;
	}

	

}
