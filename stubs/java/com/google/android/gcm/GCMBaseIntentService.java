// Stand-in for Google Cloud Messaging's client library (GCMBaseIntentService): the app's push
// service base. A RECEIVE intent goes to onMessage; a REGISTRATION intent to onRegistered (or onError
// when it carries "error").
package com.google.android.gcm;

import android.app.IntentService;
import android.content.Context;
import android.content.Intent;

public abstract class GCMBaseIntentService extends IntentService {
	
	public static final String ACTION_RECEIVE = "com.google.android.c2dm.intent.RECEIVE";
	public static final String ACTION_REGISTRATION = "com.google.android.c2dm.intent.REGISTRATION";
	public static final String EXTRA_REGISTRATION_ID = "registration_id";
	public static final String EXTRA_ERROR = "error";
	
	protected GCMBaseIntentService() {
		super("GCMIntentService");
	}
	
	protected abstract void onMessage(Context context, Intent intent);
	
	protected abstract void onError(Context context, String errorId);
	
	protected abstract void onRegistered(Context context, String registrationId);
	
	protected abstract void onUnregistered(Context context, String registrationId);
	
	@Override
	protected void onHandleIntent(Intent intent) {
		if (intent == null) {
			return;
		}
		if (ACTION_RECEIVE.equals(intent.getAction())) {
			onMessage(this, intent);
		}
		else if (ACTION_REGISTRATION.equals(intent.getAction())) {
			if (intent.getStringExtra(EXTRA_ERROR) != null) {
				onError(this, intent.getStringExtra(EXTRA_ERROR));
			}
			else {
				onRegistered(this, intent.getStringExtra(EXTRA_REGISTRATION_ID));
			}
		}
	}
	
}
