/*
 * Holds the about-page content: a header, lists of websites and contacts, and a description text.
 */
package com.taldavel.android.events.lib.model;

import com.fasterxml.jackson.annotation.JsonProperty;

import java.util.ArrayList;

public class About extends AbstractModel  {

    private AboutHeader header;
    private ArrayList<AboutWebsite> websites;
	/**
	 * The JSON key "content" fills this field, so the wire name differs from the getter and setter
	 * names.
	 */
	@JsonProperty("content")
    private String description;
    private ArrayList<AboutContact> contacts;

    public String getDescription() {
        return description;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public ArrayList<AboutContact> getContacts() {
        return contacts;
    }

    public void setContacts(ArrayList<AboutContact> contacts) {
        this.contacts = contacts;
    }

    public ArrayList<AboutWebsite> getWebsites() {
        return websites;
    }

    public void setWebsites(ArrayList<AboutWebsite> websites) {
        this.websites = websites;
    }

    public AboutHeader getHeader() {
        return header;
    }

    public void setHeader(AboutHeader header) {
        this.header = header;
    }
}
