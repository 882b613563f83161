package com.taldavel.android.events.lib.model;

/**
 * A group of map locations, held in its "map_locations" dependency. The activation flag is the
 * map filter of the right drawer: it is not in the JSON and starts true, so every section is shown
 * until the user turns it off.
 */
public class LocationSection extends AbstractModel {

	private String name;
	/**
	 * Marker color such as "#ff0000"; callers fall back to black when it does not parse.
	 */
	private String pincolor;
	private boolean activated = true;

	public LocationSection() {
	}

	public String getName() {
		return name;
	}

	public String getPincolor() {
		return pincolor;
	}

	public boolean isActivated() {
		return activated;
	}

	public void setActivated(boolean activated) {
		this.activated = activated;
	}

}
