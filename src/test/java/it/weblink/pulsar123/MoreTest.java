/*
 * Tests the More menu, the Preferences screen and Credits. The menu rows are checked against the
 * arrMoreTesto and arrMoreImmagini arrays, then the notifications row is toggled and the test
 * waits for the stub to record the change, offline taps show not_connected, and the last row
 * closes the app. Preferences are loaded for a logged-in user, toggled, and sent to the stub.
 * Credits opens the in-app web browser on the site.
 */
package it.weblink.pulsar123;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.res.TypedArray;
import android.net.ConnectivityManager;
import android.view.View;
import android.webkit.WebView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import it.alessio.Utility.PublicValues;
import it.weblink.pulsar123.stub.ServiziStub;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class MoreTest {
	static int risorsa(ImageView iv) {
		// Compares images by the drawable resource they were created from, not by their pixels.
		return shadowOf(iv.getDrawable()).getCreatedFromResId();
	}

	@Test
	public void menuNotificheOfflineChiudi() throws Exception {
		TabBar tabBar = TestUtil.avviaApp();
		ListView lista = TestUtil.menu(tabBar);
		String[] testi = tabBar.getResources().getStringArray(R.array.arrMoreTesto);
		TypedArray icone = tabBar.getResources().obtainTypedArray(R.array.arrMoreImmagini);
		// Nine rows: rows 0, 3 and 6 are headers that use cellaHeaderTesto with no icon, and every
		// other row has the icon at the same index of arrMoreImmagini plus a disclosure image.
		for (int i = 0; i < 9; i++) {
			View riga = lista.getAdapter().getView(i, null, lista);
			TextView testo = riga.findViewById(i % 3 == 0 ? R.id.cellaHeaderTesto : R.id.cellaMoreTesto);
			assertEquals(testi[i], testo.getText().toString());
			if (i % 3 != 0) {
				assertEquals(icone.getResourceId(i, 0), risorsa(riga.findViewById(R.id.cellaMoreImmagine)));
				ImageView dis = riga.findViewById(R.id.cellaMoreDisclosure);
				// Row 8 has no visible disclosure, row 4 shows the check drawable (notifications
				// on), and the rest show the arrow.
				assertEquals(i == 8 ? View.INVISIBLE : View.VISIBLE, dis.getVisibility());
				if (i != 8)
					assertEquals(i == 4 ? R.drawable.check : R.drawable.disclosure, risorsa(dis));
			}
		}
		lista.performItemClick(null, 4, 4);
		assertEquals(View.INVISIBLE, lista.getAdapter().getView(4, null, lista).findViewById(R.id.cellaMoreDisclosure).getVisibility());
		// Turning notifications off is sent to the stub as notifyOk "false" on the account under
		// the device's token.
		TestUtil.waitUntil("notifyOk sent", () -> ServiziStub.conto(PublicValues.tokenID).getString("notifyOk").equals("false"));

		ConnectivityManager cm = (ConnectivityManager) tabBar.getSystemService(Context.CONNECTIVITY_SERVICE);
		shadowOf(cm).setActiveNetworkInfo(null);
		// Offline, rows 1, 4 and 5 each show not_connected and leave the More screen in place.
		for (int riga : new int[]{1, 4, 5}) {
			lista.performItemClick(null, riga, riga);
			TestUtil.toast(R.string.not_connected);
		}
		assertTrue(TestUtil.schermo(tabBar) instanceof More);
		lista.performItemClick(null, 8, 8);
		assertTrue(tabBar.isFinishing());
	}

	@Test
	public void preferenzeSpuntaEInvia() throws Exception {
		TabBar tabBar = TestUtil.avviaApp("mario.rossi@example.com", "segreta1");
		TestUtil.menu(tabBar).performItemClick(null, 5, 5);
		ListView lista = ((Preferences) TestUtil.schermo(tabBar)).getListView();
		// The adapter becomes a CellaIconTextCheck once the preferences have loaded.
		TestUtil.waitUntil("preferences", () -> lista.getAdapter() instanceof it.alessio.celle.CellaIconTextCheck);
		String[] nomi = {"Taglio & piega", "Colore", "Trattamenti viso", "Offerte"};
		for (int i = 0; i < 4; i++) {
			View riga = lista.getAdapter().getView(i, null, lista);
			assertEquals(nomi[i], ((TextView) riga.findViewById(R.id.cellaCheckIconTesto)).getText().toString());
			// At first rows 0 and 3 are checked and rows 1 and 2 are not.
			assertEquals(i % 3 == 0 ? View.VISIBLE : View.INVISIBLE, riga.findViewById(R.id.cellaCheckIconCheckbox).getVisibility());
			ImageView icona = riga.findViewById(R.id.cellaCheckIconImmagine);
			TestUtil.waitUntil("icon " + i, () -> icona.getDrawable() != null);
		}
		// A tap toggles the row: row 0 turns off and row 1 turns on. The stub's preferenze object,
		// keyed by name, must then read false and true. optBoolean gives false for a missing key,
		// so row 0 also passes if its key is absent.
		for (int i = 0; i < 2; i++) {
			lista.performItemClick(null, i, i);
			// A final copy of i for use inside the lambda.
			int r = i;
			assertEquals(i == 0 ? View.INVISIBLE : View.VISIBLE, lista.getAdapter().getView(i, null, lista).findViewById(R.id.cellaCheckIconCheckbox).getVisibility());
			TestUtil.waitUntil("preference sent", () -> {
				JSONObject p = ServiziStub.conto("mario.rossi@example.com").getJSONObject("preferenze");
				return p.optBoolean(nomi[r]) == (r == 1);
			});
		}
	}

	@Test
	public void creditsApreIlSito() throws Exception {
		TabBar tabBar = TestUtil.avviaApp();
		TestUtil.menu(tabBar).performItemClick(null, 7, 7);
		// Presses the button with this text on the Credits screen.
		TestUtil.premi(tabBar, "Visita il sito");
		assertTrue(TestUtil.schermo(tabBar) instanceof WebBrowser);
		WebView web = TestUtil.schermo(tabBar).findViewById(R.id.webViewWebBrowser);
		assertTrue(web.isAttachedToWindow());
		assertEquals("http://www.company.example", shadowOf(web).getLastLoadedUrl());
	}
}
