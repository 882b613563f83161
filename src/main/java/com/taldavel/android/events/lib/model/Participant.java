package com.taldavel.android.events.lib.model;

import com.fasterxml.jackson.annotation.JsonProperty;

import java.util.ArrayList;

/**
 * An attendee. The organization comes from the "organization_items" dependency, and the
 * registration entries are the answers of the registration form.
 */
public class Participant extends AbstractModel {

	private String firstname;
	private String lastname;
	private String email;
	/**
	 * When true the e-mail must not be shown or offered.
	 */
	@JsonProperty("hide_email")
	private boolean hideEmail;
	private String phone;
	private String entreprise;
	private String title;
	private Image image;
	@JsonProperty("registration_entries")
	private ArrayList<RegistrationEntry> registrationEntries;

	public Participant() {
	}

	/**
	 * First and last name joined by a space, e.g. "Ada Lovelace". A missing part is left out, so
	 * only a last name gives "Lovelace", and no name at all gives "".
	 */
	public String getName() {
		StringBuilder name = new StringBuilder();
		if (firstname != null) {
			name.append(firstname);
		}
		if (lastname != null) {
			if (name.length() > 0) {
				name.append(' ');
			}
			name.append(lastname);
		}
		return name.toString();
	}

	public String getFirstname() {
		return firstname;
	}

	public String getLastname() {
		return lastname;
	}

	public String getEmail() {
		return email;
	}

	public boolean hideEmail() {
		return hideEmail;
	}

	public String getPhone() {
		return phone;
	}

	public String getEntreprise() {
		return entreprise;
	}

	public String getTitle() {
		return title;
	}

	public Image getImage() {
		return image;
	}

	public ArrayList<RegistrationEntry> getRegistrationEntries() {
		return registrationEntries;
	}

}
