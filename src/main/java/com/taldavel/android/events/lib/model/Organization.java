package com.taldavel.android.events.lib.model;

import com.fasterxml.jackson.annotation.JsonProperty;

/**
 * A sponsor or exhibitor. Its company details come from the "directory_items" dependency; the
 * others are "organization_categories", "organization_levels", "floorplans" and "speakers".
 */
public class Organization extends AbstractModel {

	@JsonProperty("is_exhibitor")
	private boolean exhibitor;
	@JsonProperty("is_sponsor")
	private boolean sponsor;
	private String name;
	private String booth;
	@JsonProperty("quality_standards")
	private String qualityStandards;
	/**
	 * Null until set; the sponsors list fills it from the "organization_levels" dependency before
	 * sorting.
	 */
	private SponsorLevel sponsor_level;
	/**
	 * Order among sponsors of the same level. Boxed, so it is null when the JSON omits it.
	 */
	private Integer sponsor_level_sort;
	private OrganizationLevel organizationLevel;

	public Organization() {
	}

	public boolean isExhibitor() {
		return exhibitor;
	}

	public boolean isSponsor() {
		return sponsor;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getBooth() {
		return booth;
	}

	public String getQualityStandards() {
		return qualityStandards;
	}

	public SponsorLevel getSponsor_level() {
		return sponsor_level;
	}

	public void setSponsor_level(SponsorLevel sponsor_level) {
		this.sponsor_level = sponsor_level;
	}

	public Integer getSponsor_level_sort() {
		return sponsor_level_sort;
	}

	public void setOrganizationLevel(OrganizationLevel organizationLevel) {
		this.organizationLevel = organizationLevel;
	}

}
