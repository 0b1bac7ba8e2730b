package it.weblink.pulsar123;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.database.sqlite.SQLiteDatabase;
import android.os.Looper;
import android.view.View;
import android.widget.ListView;
import it.alessio.DB.DB;
import it.weblink.pulsar123.stub.ServiziStub;
import java.time.Duration;
import java.util.ArrayList;
import java.util.concurrent.Callable;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

final class TestUtil {
	private TestUtil() {}

	/** Polls: sleeps briefly (background threads work), runs what they posted to the main looper, until cond. */
	static void waitUntil(String what, Callable<Boolean> cond) throws Exception {
		long deadline = System.currentTimeMillis() + 10_000;
		while (!cond.call()) {
			if (System.currentTimeMillis() > deadline) {
				throw new AssertionError("timed out waiting for " + what);
			}
			Thread.sleep(10);
			shadowOf(Looper.getMainLooper()).idle();
		}
	}

	static void idleFor(long ms) {
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms));
	}

	/** The next activity the app started. */
	static Intent prossima() throws Exception {
		Intent[] next = new Intent[1];
		waitUntil("an activity started", () -> (next[0] = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity()) != null);
		return next[0];
	}

	/** Starts the app as the launcher does, against a fresh service stand-in, up to the tab bar. */
	static TabBar avviaApp() throws Exception {
		ServiziStub.avvia();
		ServiziStub.reset();
		Robolectric.buildActivity(SplashScreen.class).setup();
		Intent tab = prossima();
		return Robolectric.buildActivity(TabBar.class, tab).setup().get();
	}

	/** The screen on top of the tab's activity group. */
	static Activity schermo(TabBar tabBar) {
		return ((android.app.ActivityGroup) tabBar.getCurrentActivity()).getCurrentActivity();
	}

	/** Taps the button that shows this text on the screen shown. */
	static void premi(TabBar tabBar, String testo) {
		ArrayList<View> bottoni = new ArrayList<>();
		schermo(tabBar).getWindow().getDecorView().findViewsWithText(bottoni, testo, View.FIND_VIEWS_WITH_TEXT);
		bottoni.get(0).performClick();
	}

	/** Opens the Servizi tab and taps "Prodotti" above the treatments: the brand catalogue. */
	static Activity prodotti(TabBar tabBar) {
		tabBar.getTabHost().setCurrentTab(3);
		premi(tabBar, "Prodotti");
		return schermo(tabBar);
	}

	/** Starts the app with this user already logged in on the device (as a login leaves it). */
	static TabBar avviaApp(String utente, String password) throws Exception {
		SQLiteDatabase db = new DB(RuntimeEnvironment.getApplication()).getWritableDatabase();
		db.execSQL("UPDATE utente SET username=?, password=? WHERE id_utente=1", new Object[]{utente, password});
		db.close();
		return avviaApp();
	}

	/** Opens the More tab and waits for its menu. */
	static ListView menu(TabBar tabBar) throws Exception {
		tabBar.getTabHost().setCurrentTab(4);
		ListView lista = ((android.app.ListActivity) schermo(tabBar)).getListView();
		waitUntil("the More menu", () -> lista.getAdapter() != null);
		return lista;
	}

	/** Waits for the toast with this message, then forgets the toasts shown. */
	static void toast(int messaggio) throws Exception {
		String atteso = RuntimeEnvironment.getApplication().getString(messaggio);
		waitUntil("toast " + atteso, () -> atteso.equals(ShadowToast.getTextOfLatestToast()));
		ShadowToast.reset();
	}
}
