package com.taldavel.android.events.lib.model;

import java.util.List;

/**
 * A theme of the program, the news, the calendar or the directory. The activation flag is the
 * filter state of the right drawer: it is not in the JSON and starts true, so every theme is
 * shown until the user turns it off.
 */
public class Theme extends AbstractModel implements Comparable<Theme> {

	private String title;
	private String color;
	private String description;
	/**
	 * Entries of the directory linked to this theme. Themes with a null or empty list are left out
	 * of the directory filter.
	 */
	private List<Object> directory;
	private boolean activated = true;

	public Theme() {
	}

	public String getTitle() {
		return title;
	}

	public String getColor() {
		return color;
	}

	public String getDescription() {
		return description;
	}

	public List<Object> getDirectory() {
		return directory;
	}

	public boolean isActivated() {
		return activated;
	}

	public void setActivated(boolean activated) {
		this.activated = activated;
	}

	/**
	 * Orders themes by title, ignoring case. A null title sorts after any other.
	 */
	@Override
	public int compareTo(Theme another) {
		if (title == null) {
			return another.getTitle() == null ? 0 : 1;
		}
		if (another.getTitle() == null) {
			return -1;
		}
		return title.compareToIgnoreCase(another.getTitle());
	}

}
