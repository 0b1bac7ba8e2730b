/*
 * Checks the Chi siamo and Contatti tabs: the about text, the list of three shops and each shop's
 * detail rows, the shop list when offline, and what the detail rows do (a call after confirmation,
 * the browser inside the tab, a mail chooser). contatti selects tab 2 and waits for three shops.
 * tocca taps a row and returns the screen then on top, and righe reads adapter items as strings.
 * Detail screens are Market lists as well, so tests reach them through contatti and then tocca.
 */
package it.weblink.pulsar123;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Instrumentation;
import android.app.ListActivity;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.os.Looper;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.ListAdapter;
import java.util.ArrayList;
import java.util.List;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowAlertDialog;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class ContattiTest {
	/**
	 * The three shop names in list order, checked both online and from the saved copy offline.
	 */
	static final List<String> SEDI = List.of("Salone Esempio", "Salone Esempio Monza", "Salone Esempio Bergamo");

	/** Opens the Contatti tab and waits for the shop's list. */
	static Market contatti(TabBar t) throws Exception {
		t.getTabHost().setCurrentTab(2);
		Market m = (Market) TestUtil.schermo(t);
		TestUtil.waitUntil("the shop list", () -> m.getListAdapter() != null && m.getListAdapter().getCount() == 3);
		return m;
	}

	/** Taps a row of the list and returns the screen then on top of the tab. */
	static android.app.Activity tocca(TabBar t, ListActivity l, int riga) {
		l.getListView().performItemClick(null, riga, riga);
		// Runs pending main-looper work so the screen started by the tap is in place before
		// schermo reads it.
		shadowOf(Looper.getMainLooper()).idle();
		return TestUtil.schermo(t);
	}

	/**
	 * Collects adapter items rather than laid-out views, so it needs no wait for layout; each item
	 * is cast to String.
	 */
	static List<String> righe(ListActivity l) {
		List<String> r = new ArrayList<>();
		for (int i = 0; i < l.getListAdapter().getCount(); i++)
			r.add((String) l.getListAdapter().getItem(i));
		return r;
	}

	/**
	 * Tab 1 shows the about text in an EditText, checked only by its opening sentence.
	 */
	@Test
	public void chiSiamoMostraIlTestoIncluso() throws Exception {
		TabBar t = TestUtil.avviaApp();
		t.getTabHost().setCurrentTab(1);
		EditText testo = t.getCurrentActivity().findViewById(R.id.textViewChiSiamo);
		assertTrue(testo.getText().toString().startsWith("Il nostro salone è nato dalla passione"));
	}

	/**
	 * Shop 0's detail has eleven rows and shop 1's only six (one phone, three links), so the
	 * detail rows follow each shop's own data.
	 */
	@Test
	public void sediEDettagliDiOgnuna() throws Exception {
		TabBar t = TestUtil.avviaApp();
		Market m = contatti(t);
		assertEquals(SEDI, righe(m));
		assertEquals(List.of("Lun chiuso\nMar-Ven 9:00-19:00\nSab 9:00-17:00", "Via dei Tigli 12, 20121 Milano",
				"02 1234567", "333 7654321", "Sito web", "E-mail", "Facebook", "Twitter", "Google+", "LinkedIn", "YouTube"),
				righe((Market) tocca(t, m, 0)));
		// Back returns to the shop list, and 1000 ms of idling lets that switch finish before row
		// 1 is tapped.
		TestUtil.schermo(t).onBackPressed();
		TestUtil.idleFor(1000);
		assertEquals(List.of("Mar-Sab 9:00-19:00", "Corso Italia 5, 20900 Monza", "039 2345678", "Sito web", "E-mail", "Facebook"),
				righe((Market) tocca(t, m, 1)));
	}

	@Test
	public void offlineMostraIlNegozioSalvato() throws Exception {
		TabBar t = TestUtil.avviaApp();
		Market m = contatti(t);
		// Kept so the wait can tell the reloaded adapter from the online one.
		ListAdapter online = m.getListAdapter();
		// A null active network makes the app see no connection when the tabs refresh.
		shadowOf((ConnectivityManager) t.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
		// the app comes back: TabBar.onResume refreshes the tabs
		Instrumentation i = new Instrumentation();
		i.callActivityOnPause(t);
		i.callActivityOnResume(t);
		TestUtil.waitUntil("the cached shop", () -> m.getListAdapter() != online && m.getListAdapter().getCount() == 3);
		assertEquals(SEDI, righe(m));
	}

	/**
	 * Row 3 of shop 0 is 333 7654321: Cancel closes the dialog and starts nothing, while OK starts
	 * ACTION_CALL with data tel:333 7654321.
	 */
	@Test
	public void telefonoChiedeConfermaPoiChiama() throws Exception {
		TabBar t = TestUtil.avviaApp();
		Market d = (Market) tocca(t, contatti(t), 0);
		tocca(t, d, 3);
		AlertDialog a = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals("Vuoi chiamare questo numero?", shadowOf(a).getMessage().toString());
		a.getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		assertFalse(a.isShowing());
		assertNull(shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity());
		tocca(t, d, 3);
		ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		Intent chiamata = TestUtil.prossima();
		assertEquals(Intent.ACTION_CALL, chiamata.getAction());
		assertEquals("tel:333 7654321", chiamata.getDataString());
	}

	@Test
	public void collegamentiApronoIlBrowserNellaTab() throws Exception {
		TabBar t = TestUtil.avviaApp();
		Market d = (Market) tocca(t, contatti(t), 0);
		ViewGroup contenuto = NavigationMarket.group.findViewById(android.R.id.content);
		String[] link = {"www", "", "facebook", "twitter", "plus", "linkedin", "youtube"};
		// Rows 4 to 10 are the link rows except row 5, the e-mail, which opens a chooser instead;
		// link[r - 4] gives the host prefix, so r = 6 expects the prefix facebook.
		for (int r = 4; r <= 10; r++) {
			if (r == 5)
				continue;
			WebBrowser w = (WebBrowser) tocca(t, d, r);
			// The browser's decor view becomes the first child of the group's content, so it opens
			// inside the tab and not as a separate screen.
			assertSame(w.getWindow().getDecorView(), contenuto.getChildAt(0));
			WebView web = w.findViewById(R.id.webViewWebBrowser);
			assertEquals("http://" + link[r - 4] + ".salone.example", shadowOf(web).getLastLoadedUrl());
			// After back and 1000 ms, the detail screen's view must be in the tab again before the
			// next row is tapped.
			w.onBackPressed();
			TestUtil.idleFor(1000);
			assertSame(d.getWindow().getDecorView(), contenuto.getChildAt(0));
		}
	}

	/**
	 * Row 5 starts a chooser that wraps an ACTION_SENDTO mailto intent whose data already carries
	 * a subject query.
	 */
	@Test
	public void emailApreIlSelettore() throws Exception {
		TabBar t = TestUtil.avviaApp();
		tocca(t, (Market) tocca(t, contatti(t), 0), 5);
		Intent scelta = TestUtil.prossima();
		assertEquals(Intent.ACTION_CHOOSER, scelta.getAction());
		Intent mail = scelta.getParcelableExtra(Intent.EXTRA_INTENT);
		assertEquals(Intent.ACTION_SENDTO, mail.getAction());
		assertEquals("mailto", mail.getData().getScheme());
		assertTrue(mail.getDataString().startsWith("mailto:info@salone.example?subject="));
	}
}
