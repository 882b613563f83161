package com.taldavel.android.events.lib.model;

import com.google.gson.annotations.SerializedName;

/**
 * A session rating as posted to the server. It is written with Gson, so the JSON names come from
 * the field names or @SerializedName.
 */
public class Rating {

	private int value;
	@SerializedName("device_id")
	private String deviceId;

	public Rating() {
	}

	public void setValue(int value) {
		this.value = value;
	}

	public void setDeviceId(String deviceId) {
		this.deviceId = deviceId;
	}

}
