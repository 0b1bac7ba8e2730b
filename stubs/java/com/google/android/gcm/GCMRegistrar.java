// Stand-in for Google Cloud Messaging's client library (GCMRegistrar): the push service's device
// registration. register() gives the device an id of its own ("APA91" + a random UUID), keeps it in
// the app's SharedPreferences at once, and delivers it to the app's <package>.GCMIntentService as a
// REGISTRATION intent (startService), as the service does.
package com.google.android.gcm;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;

import java.util.UUID;

public class GCMRegistrar {
	
	private static final String PREFERENZE = "com.google.android.gcm";
	private static final String CHIAVE_ID = "regId";
	
	public static void checkDevice(Context context) {
	}
	
	public static void checkManifest(Context context) {
	}
	
	public static String getRegistrationId(Context context) {
		return preferenze(context).getString(CHIAVE_ID, "");
	}
	
	public static void register(Context context, String senderId) {
		String id = "APA91" + UUID.randomUUID().toString().replace("-", "");
		preferenze(context).edit().putString(CHIAVE_ID, id).commit();
		
		Intent intent = new Intent(GCMBaseIntentService.ACTION_REGISTRATION);
		intent.putExtra(GCMBaseIntentService.EXTRA_REGISTRATION_ID, id);
		intent.setClassName(context.getPackageName(), context.getPackageName() + ".GCMIntentService");
		context.startService(intent);
	}
	
	private static SharedPreferences preferenze(Context context) {
		return context.getApplicationContext().getSharedPreferences(PREFERENZE, Context.MODE_PRIVATE);
	}
	
}
