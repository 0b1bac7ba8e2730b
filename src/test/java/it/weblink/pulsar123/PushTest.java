/*
 * Checks that a push message reaching the GCM receiver ends as a notification chosen by its
 * opcode. Each row of casi holds an opcode, an alert, the expected ticker and the expected text.
 * For each row, the test hands a RECEIVE intent to GCMBroadcastReceiver, runs the service that the
 * receiver started, and then reads the notifications that were posted. Opcodes 3 and 6 show the
 * alert itself, 5 shows a fixed coupon text, and 9 shows nothing, which a null ticker marks.
 */
package it.weblink.pulsar123;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Intent;
import android.widget.TextView;
import com.google.android.gcm.GCMBroadcastReceiver;
import java.util.List;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class PushTest {
	@Test
	public void ilMessaggioPushMostraLaNotificaDelSuoOpcode() throws Exception {
		Application app = RuntimeEnvironment.getApplication();
		NotificationManager nm = app.getSystemService(NotificationManager.class);
		String[][] casi = {
			{"3", "Open day sabato", "Nuova news", "Open day sabato"},
			{"5", "x", "Nuovo coupon", "Hai ricevuto un nuovo coupon!"},
			{"6", "Salone chiuso lunedì", "Nuova notifica", "Salone chiuso lunedì"},
			{"9", "Altro", null, null}};
		for (String[] c : casi) {
			// Clears the previous case's notification so the size check counts only this one.
			nm.cancelAll();
			new GCMBroadcastReceiver().onReceive(app, new Intent("com.google.android.c2dm.intent.RECEIVE").putExtra("opcode", c[0]).putExtra("alert", c[1]));
			// The receiver only calls startService, which Robolectric records without running, so
			// the test builds GCMIntentService from that recorded intent and handles it
			// synchronously.
			Robolectric.buildIntentService(GCMIntentService.class, shadowOf(app).getNextStartedService()).create().handleIntent();
			List<Notification> n = shadowOf(nm).getAllNotifications();
			// The opcode is the failure message, so a failing row names itself.
			assertEquals(c[0], c[2] == null ? 0 : 1, n.size());
			if (c[2] != null) {
				assertEquals(c[2], n.get(0).tickerText);
				// The content view is a RemoteViews, so it is inflated with apply to reach the
				// text view.
				assertEquals(c[3], ((TextView) n.get(0).contentView.apply(app, null).findViewById(R.id.notification_text)).getText().toString());
				// Tapping the notification must lead to SplashScreen, read from the shadow of its
				// PendingIntent.
				assertEquals(SplashScreen.class.getName(), shadowOf(n.get(0).contentIntent).getSavedIntent().getComponent().getClassName());
			}
		}
	}
}
