/*
 * Receives push messages and registration events, and turns messages into status-bar
 * notifications. onMessage chooses title and text by the "opcode" extra: "3" and "6" show the
 * message's "alert" text under the news or notify title, "5" uses fixed coupon strings, and any
 * other code posts nothing. On registration the registration id is stored in a shared static.
 */
package it.weblink.pulsar123;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.widget.RemoteViews;

import com.google.android.gcm.GCMBaseIntentService;
import com.google.android.gcm.GCMRegistrar;

import it.alessio.Utility.PublicValues;

public class GCMIntentService extends GCMBaseIntentService {

	@Override
	protected void onError(Context context, String errorId) {
		System.out.println(errorId);
	}

	@Override
	protected void onMessage(Context context, Intent intent) {
		Bundle bun = intent.getExtras();
		String alert = bun.getString("alert");
		
		String opcode = bun.getString("opcode");
		if (opcode.equals("6"))
			invia_notifica_status_bar(getString(R.string.new_notify), alert);
		if (opcode.equals("5"))
			invia_notifica_status_bar(
					getString(R.string.new_coupon_title),
					getString(R.string.new_coupon_text));
		if (opcode.equals("3"))
			invia_notifica_status_bar(getString(R.string.new_news), alert);
	}

	@Override
	protected void onRegistered(Context context, String registrationId) {
		System.out.println(registrationId);
		PublicValues.tokenID = GCMRegistrar.getRegistrationId(this);
	}

	@Override
	protected void onUnregistered(Context context, String registrationId) {
		System.out.println(registrationId);
	}

	@SuppressWarnings("deprecation")
	private void invia_notifica_status_bar(String statusTitle,
			String notificationText) {
		NotificationManager mNotificationManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
		// The constructor sets the icon, ticker title and time; the custom layout below supplies
		// the visible text.
		Notification notification = new Notification(R.drawable.ic_launcher,
				statusTitle, System.currentTimeMillis());

		RemoteViews contentView = new RemoteViews(getPackageName(),
				R.layout.custom_notification);

		contentView.setTextViewText(R.id.notification_text, notificationText);
		notification.contentView = contentView;

		Intent notificationIntent = new Intent(getBaseContext(), SplashScreen.class);
		notificationIntent.setAction(Intent.ACTION_MAIN);
		notificationIntent.addCategory(Intent.CATEGORY_LAUNCHER);

		// Tapping the notification starts the splash screen as the launcher entry; request code
		// and flags are both 0.
		PendingIntent contentIntent = PendingIntent.getActivity(
				getApplicationContext(), 0, notificationIntent, 0);
		
		notification.contentIntent = contentIntent;

		notification.defaults = Notification.DEFAULT_ALL;
		notification.flags |= Notification.FLAG_SHOW_LIGHTS;
		// Pre-incrementing the shared counter gives ids 1, 2, 3…, so successive notifications do
		// not replace each other while the counter keeps its value.
		mNotificationManager.notify(++PublicValues.n_push, notification);
	}

}
