package com.taldavel.android.events.lib.model;

import com.fasterxml.jackson.annotation.JsonProperty;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Map;

/**
 * One entry of the configuration's module list. The module type picks the screen the module opens
 * (see the MODULE_TYPE constants), and the key names it for lookups such as
 * Configuration.getModuleByKey.
 */
public class Module implements Serializable {

	private static final long serialVersionUID = -2093530918342473853L;

	private String key;
	@JsonProperty("module_type")
	private int moduleType;
	private String display_name;
	private String name;
	private String subtitle;
	/**
	 * Name of a drawable such as "icon_program". Null when the JSON gives no icon.
	 */
	private String icon;
	/**
	 * Sort filters offered by the module, e.g. "last_name" or "favorite". Null when absent.
	 */
	private ArrayList<String> filters;
	/**
	 * Free-form settings; values keep the JSON shape Jackson gives them, so a JSON array comes
	 * back as an ArrayList.
	 */
	private Map<String, Object> configurations;

	public Module() {
	}

	public String getKey() {
		return key;
	}

	public int getModuleType() {
		return moduleType;
	}

	public String getDisplay_name() {
		return display_name;
	}

	public String getName() {
		return name;
	}

	public String getSubtitle() {
		return subtitle;
	}

	public String getIcon() {
		return icon;
	}

	public ArrayList<String> getFilters() {
		return filters;
	}

	public Map<String, Object> getConfigurations() {
		return configurations;
	}

}
