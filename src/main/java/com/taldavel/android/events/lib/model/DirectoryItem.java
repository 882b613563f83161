package com.taldavel.android.events.lib.model;

import com.fasterxml.jackson.annotation.JsonProperty;

import java.util.ArrayList;

/**
 * A company of the directory, also linked from organizations through "directory_items".
 */
public class DirectoryItem extends AbstractModel {

	private String name;
	private String logo;
	/**
	 * Hex colors of the logo such as "#336699"; the first dark one tints the icons.
	 */
	@JsonProperty("logo_colors")
	private ArrayList<String> logoColors;
	private String subtitle;
	private String description;
	private String website;
	private String phone;
	private String tel;
	private String fax;
	private String email;
	private String address;
	private String contact;
	private String linkedin;
	private String employees;
	@JsonProperty("quality_standards")
	private String qualityStandards;
	/**
	 * Id of the item's theme. Reads -1, meaning no theme, when the JSON omits it.
	 */
	private int theme_id = -1;

	public DirectoryItem() {
	}

	public String getName() {
		return name;
	}

	public String getLogo() {
		return logo;
	}

	public ArrayList<String> getLogoColors() {
		return logoColors;
	}

	public String getSubtitle() {
		return subtitle;
	}

	public String getDescription() {
		return description;
	}

	public String getWebsite() {
		return website;
	}

	public String getPhone() {
		return phone;
	}

	public String getTel() {
		return tel;
	}

	public String getFax() {
		return fax;
	}

	public String getEmail() {
		return email;
	}

	public String getAddress() {
		return address;
	}

	public String getContact() {
		return contact;
	}

	public String getLinkedin() {
		return linkedin;
	}

	public String getEmployees() {
		return employees;
	}

	public String getQualityStandards() {
		return qualityStandards;
	}

	public int getTheme_id() {
		return theme_id;
	}

}
