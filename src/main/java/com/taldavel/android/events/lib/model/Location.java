package com.taldavel.android.events.lib.model;

import java.io.Serializable;

/**
 * A place on the map, listed under a LocationSection through its "map_locations" dependency.
 */
public class Location extends AbstractModel {

	private String name;
	private String phone;
	/**
	 * Null when the JSON gives no position. A position of (0, 0) is read as no position by the
	 * marker dialog.
	 */
	private Position position;

	public Location() {
	}

	public String getName() {
		return name;
	}

	public String getPhone() {
		return phone;
	}

	public Position getPosition() {
		return position;
	}

	/**
	 * Coordinates in decimal degrees, and the postal address shown under the name.
	 */
	public static class Position implements Serializable {

		private static final long serialVersionUID = 2424006389164524961L;

		private double latitude;
		private double longitude;
		private String address;

		public Position() {
		}

		public double getLatitude() {
			return latitude;
		}

		public double getLongitude() {
			return longitude;
		}

		public String getAddress() {
			return address;
		}

	}

}
