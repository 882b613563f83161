/*
 * Receives push broadcasts and, after logging the call, hands the incoming intent and context to
 * GcmIntentService.postNotification.
 */
package com.taldavel.android.events.lib.receivers;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.util.Log;

import com.taldavel.android.events.lib.services.GcmIntentService;

public class GcmBroadcastReceiver extends BroadcastReceiver {

	@Override
	public void onReceive(Context context, Intent intent) {
		Log.d("CGIEvents-Lib", "GcmBroadcastReceiver onReceive");

		Intent i = new Intent(context, GcmIntentService.class);
		i.putExtras(intent.getExtras());
		if (intent != null) {
			// The notification is posted directly from onReceive rather than by starting the
			// service.
			GcmIntentService.postNotification(intent, context);
		}
	}
}
