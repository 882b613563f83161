package com.taldavel.android.events.lib.model;

/**
 * A speaker. Sessions come from the "program_sessions" dependency and the organization from
 * "organization_items".
 */
public class Speaker extends AbstractModel {

	private String first_name;
	private String last_name;
	private String title;
	private String description;
	private Image image;
	/**
	 * Address of the picture shared with the speaker.
	 */
	private String picture;
	private String website;
	private String phone;
	private String email;
	private String linkedin;
	private String expertise;
	/**
	 * Country code such as "ca"; callers upper-case it before looking the name up.
	 */
	private String country;

	public Speaker() {
	}

	/**
	 * First and last name joined by a space, e.g. "Ada Lovelace". A missing part is left out, so
	 * only a last name gives "Lovelace", and no name at all gives "".
	 */
	public String getName() {
		StringBuilder name = new StringBuilder();
		if (first_name != null) {
			name.append(first_name);
		}
		if (last_name != null) {
			if (name.length() > 0) {
				name.append(' ');
			}
			name.append(last_name);
		}
		return name.toString();
	}

	public String getFirst_name() {
		return first_name;
	}

	public String getLast_name() {
		return last_name;
	}

	public String getTitle() {
		return title;
	}

	public String getDescription() {
		return description;
	}

	public Image getImage() {
		return image;
	}

	public String getPicture() {
		return picture;
	}

	public String getWebsite() {
		return website;
	}

	public String getPhone() {
		return phone;
	}

	public String getEmail() {
		return email;
	}

	public String getLinkedin() {
		return linkedin;
	}

	public String getExpertise() {
		return expertise;
	}

	public String getCountry() {
		return country;
	}

}
