// Stand-in for Google Cloud Messaging's client library (GCMBroadcastReceiver): the manifest receiver
// of the push service's RECEIVE and REGISTRATION intents; it hands each to the app's
// <package>.GCMIntentService with startService.
package com.google.android.gcm;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class GCMBroadcastReceiver extends BroadcastReceiver {
	
	@Override
	public void onReceive(Context context, Intent intent) {
		Intent servizio = new Intent(intent);
		servizio.setClassName(context.getPackageName(), context.getPackageName() + ".GCMIntentService");
		context.startService(servizio);
	}
	
}
