/*
 * Model of one registration form field as read from JSON: label, hint, placeholder, display flags,
 * current value, validation rules and choice options. The type string holds one of the TYPE_
 * constants, and getOptionbyOptionId resolves a chosen option id back to its RegistrationOption.
 */
package com.taldavel.android.events.lib.model;

import com.fasterxml.jackson.annotation.JsonProperty;

import java.util.List;

public class RegistrationField extends AbstractModel {

	/**
	 * Values that the type field is compared against. They are plain strings, so a type absent
	 * from this list matches none of them.
	 */
	public static final String TYPE_TITLE = "title";
	public static final String TYPE_SELECT = "select";
	public static final String TYPE_SELECT_WITH_GROUP = "select_with_group";
	public static final String TYPE_DATE = "date";
	public static final String TYPE_TEXT = "text";
	public static final String TYPE_SECTION = "section";
	public static final String TYPE_CHECKBOX = "checkbox";
    public static final String TYPE_STRING = "string";
	public static final String TYPE_PARAGRAPH = "paragraph";
	public static final String TYPE_RADIO = "radio";
	public static final String TYPE_GROUP = "group";

	/**
	 * position and depth are read from the JSON keys of the same names, and both stay 0 when the
	 * key is missing.
	 */
	@JsonProperty("position")
	private int position;
	@JsonProperty("depth")
	private int depth;
	private String label;
	private String placeholder;
	private String hint;
	/**
	 * These three flags are Boolean wrappers, so a key missing from the JSON leaves them null
	 * rather than false. Callers must check for null before unboxing.
	 */
	private Boolean disable;
	@JsonProperty("display_in_app")
	private Boolean displayInApp;
	@JsonProperty("display_in_profile")
	private Boolean displayInProfile;
	private String value;
    /**
     * Both lists are public and also reachable through getters and setters, so a change made
     * through either path is seen by the other.
     */
    public List<RegistrationFieldValidation> validations;
	public List<RegistrationOption> options;
	private String type;

	public RegistrationField() {

	}

	public List<RegistrationOption> getOptions() {
		return options;
	}

	/**
	 * Linear search that returns the first option whose id equals optionId, comparing with equals.
	 * For example, with options "a" and "b", looking up "b" returns the second option, while "c"
	 * returns null. A null or empty list also returns null.
	 */
	public RegistrationOption getOptionbyOptionId(String optionId) {
		if (options != null && !options.isEmpty()) {
			for (RegistrationOption option : options) {
				if (option.getOptionId().equals(optionId)) {
					return option;
				}
			}
		}
		return null;
	}

	public void setOptions(List<RegistrationOption> options) {
		this.options = options;
	}

	public int getPosition() {
		return position;
	}

	public void setPosition(int position) {
		this.position = position;
	}

	public int getDepth() {
		return depth;
	}

	public void setDepth(int depth) {
		this.depth = depth;
	}

	public String getLabel() {
		return label;
	}

	public void setLabel(String label) {
		this.label = label;
	}

	public String getPlaceholder() {
		return placeholder;
	}

	public void setPlaceholder(String placeholder) {
		this.placeholder = placeholder;
	}

	public String getHint() {
		return hint;
	}

	public void setHint(String hint) {
		this.hint = hint;
	}

	public Boolean getDisable() {
		return disable;
	}

	public void setDisable(Boolean disable) {
		this.disable = disable;
	}

	public Boolean getDisplayInApp() {
		return displayInApp;
	}

	public void setDisplayInApp(Boolean displayInApp) {
		this.displayInApp = displayInApp;
	}

	public Boolean getDisplayInProfile() {
		return displayInProfile;
	}

	public void setDisplayInProfile(Boolean displayInProfile) {
		this.displayInProfile = displayInProfile;
	}

	public String getValue() {
		return value;
	}

	public void setValue(String value) {
		this.value = value;
	}

    public List<RegistrationFieldValidation> getValidations() {
        return validations;
    }

    public void setValidations(List<RegistrationFieldValidation> validations) {
        this.validations = validations;
    }

	public String getType() {
		return type;
	}

	public void setType(String type) {
		this.type = type;
	}
}
