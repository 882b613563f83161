package com.taldavel.android.events.lib.model;

import android.content.Intent;

/**
 * One row of a detail screen's action list (e-mail, phone, website, share...). type picks the
 * icon and what a tap does, see UIUtil.getActionRow: url holds the address, number or link the
 * action uses, and intent is started as is for the types that carry one.
 */
public class ActionItem {

	private int type;
	private String label;
	private String url;
	private String title;
	private Intent intent;

	public ActionItem() {
	}

	public int getType() {
		return type;
	}

	public void setType(int type) {
		this.type = type;
	}

	public String getLabel() {
		return label;
	}

	public void setLabel(String label) {
		this.label = label;
	}

	public String getUrl() {
		return url;
	}

	public void setUrl(String url) {
		this.url = url;
	}

	public String getTitle() {
		return title;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public Intent getIntent() {
		return intent;
	}

	public void setIntent(Intent intent) {
		this.intent = intent;
	}

}
