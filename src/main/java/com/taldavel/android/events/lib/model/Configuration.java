/*
 * Holds the app configuration read from JSON with Jackson: the server path parts, event details,
 * design colors (from the "colors" key), modules, API keys, resources, settings, feedback, time
 * zone and supported languages. Other classes read the design and the time zone from it through
 * AppCache, for example Day when formatting dates and YoutubesFrag when picking colors.
 */
package com.taldavel.android.events.lib.model;

import com.fasterxml.jackson.annotation.JsonProperty;

import java.util.ArrayList;
import java.util.Iterator;

public class Configuration extends AbstractModel {

	@JsonProperty("auth_method")
	private String authMethod;

	private String host;
	private String api_path;
	private String app_path;
	private String date;
	private String name;
	private String subtitle;
	private String location;
	private String description;
	private String url;

	@JsonProperty("colors")
	private Design design;
	private ArrayList<Module> modules;
	private ArrayList<ApiKey> apikeys;

	private Resources resources;
	private Settings settings;
	
	private Feedback feedback;

	@JsonProperty("time_zone")
	private String timeZone;

	@JsonProperty("supported_languages")
	private ArrayList<String> supportedLanguages;

	
	/**
	 * When the JSON omits this key, the value defaults to true.
	 */
	@JsonProperty("hideCompletedSurvey")
	private boolean hideCompletedSurvey = true;

	public String getHost() {
		// Joins the three parts with no separator, so the parts must carry their own slashes: host
		// "h", api_path "/api" and app_path "/app" give "h/api/app". Any null part appears as the
		// text "null".
		return host + api_path + app_path;
	}

	public String getTimeZone() {
		return timeZone;
	}

	
	public Resources getResources() {
		return resources;
	}

	public void setResources(Resources resources) {
		this.resources = resources;
	}

	public Settings getSettings() {
		return settings;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getSubtitle() {
		return subtitle;
	}

	public void setSubtitle(String subtitle) {
		this.subtitle = subtitle;
	}

	public Feedback getFeedback() {
		return feedback;
	}

	public void setFeedback(Feedback feedback) {
		this.feedback = feedback;
	}

	public ArrayList<Module> getModules() {
		return modules;
	}

	/**
	 * Linear search that returns the first module whose key equals the argument. The modules list,
	 * and each module key it reaches, must be non-null.
	 */
	public Module getModuleByKey(String key) {
		Module module = null;
		for (Iterator<Module> moduleIterator = modules.iterator(); moduleIterator.hasNext();) {
			module = moduleIterator.next();
			if (module.getKey().equals(key)) {
				break;
			}
			// Clearing the variable after each miss makes a failed search return null instead of
			// the last module checked.
			module = null;
		}
		return module;
	}

	public Design getDesign() {
		return design;
	}

	public void setDesign(Design design) {
		this.design = design;
	}

	public String getLocation() {
		return location;
	}

	public void setLocation(String location) {
		this.location = location;
	}

	public String getDescription() {
		return description;
	}

	public void setDescription(String description) {
		this.description = description;
	}

	public String getUrl() {
		return url;
	}

	public void setUrl(String url) {
		this.url = url;
	}

	public ArrayList<String> getSupportedLanguages() {
		return supportedLanguages;
	}

	@Override
	public String toString() {
		return "Configuration{" + "apikeys=" + apikeys + ", id=" + id + ", modules=" + modules + ", design=" + design + ", name='" + name + '\''
				+ ", subtitle='" + subtitle + '\'' + ", location='" + location + '\'' + ", description='" + description + '\'' + ", url='" + url + '\''
				+ ", feedback=" + feedback + ", settings=" + settings + ", resources=" + resources + ", timeZone='" + timeZone + '\'' + ", supportedLanguages="
				+ supportedLanguages + ", Links=" + links.toString() + ", authMethod='" + authMethod + '\'' + ", host='" + host + '\'' + '}';
	}

	public String getDate() {
		return date;
	}

	public boolean hideCompletedSurvey() {
		return hideCompletedSurvey;
	}
}
