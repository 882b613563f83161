/*
 * Saves the current connectivity status under the key "network_status" in the app's private
 * preferences file, named after the package, each time a network-change broadcast arrives.
 */
package com.taldavel.android.events.lib.receivers;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;

import com.taldavel.android.events.lib.webservice.NetworkUtil;

/**
 * A {@link BroadcastReceiver} that monitors network changes. Network status
 * integer is stored in SharedPreferences.
 */
public class NetworkChangeReceiver extends BroadcastReceiver {

	@Override
	public void onReceive(final Context context, final Intent intent) {

		int status = NetworkUtil.getConnectivityStatus(context);

		final SharedPreferences sharedPref = context.getSharedPreferences(
				context.getPackageName(), Context.MODE_PRIVATE);
		// commit() writes synchronously, so readers see the new status as soon as onReceive
		// returns.
		sharedPref.edit().putInt("network_status", status).commit();

	}
}
