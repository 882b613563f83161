/*
 * Sends a screen-view hit to Google Analytics when the app configuration enables it, and also acts
 * as a serializable bean for a provider id, name and key. The static `sendScreenView` reads the
 * config and the shared tracker cache. The instance fields are plain get/set properties that
 * `sendScreenView` does not use.
 */
package com.taldavel.android.events.lib.utils;

import android.content.Context;

import com.taldavel.android.events.lib.App;
import com.taldavel.android.events.lib.cache.AppCache;
import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;

import java.io.Serializable;

public class Analytics implements Serializable {

	/**
	 * A fixed id keeps serialized instances readable across builds as long as the fields stay
	 * compatible.
	 */
	private static final long serialVersionUID = 8077624580935616193L;
	private int provider_id;
	private String provider_name;
	private String provider_key;

	public static void sendScreenView(String screenName, Context context) {
		// When the config reports no Google Analytics, the method returns without touching the
		// tracker cache, so no tracker is ever created.
		boolean hasGA = App.getConfig().hasGoogleAnalytics();
		if (hasGA) {
			Tracker t = AppCache.getInstance().getTracker(context);
			
			// The screen name stays on the tracker and applies to this hit and to later hits sent
			// through the same tracker until it is set again.
			t.setScreenName(screenName);

			t.send(new HitBuilders.AppViewBuilder().build());
		}
	}

	public int getProvider_id() {
		return provider_id;
	}

	public void setProvider_id(int provider_id) {
		this.provider_id = provider_id;
	}

	public String getProvider_name() {
		return provider_name;
	}

	public void setProvider_name(String provider_name) {
		this.provider_name = provider_name;
	}

	public String getProvider_key() {
		return provider_key;
	}

	public void setProvider_key(String provider_key) {
		this.provider_key = provider_key;
	}

}
