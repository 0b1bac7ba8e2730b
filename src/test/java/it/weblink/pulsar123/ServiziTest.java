/*
 * Opens the tab at index 3 of a freshly started app and checks that the treatments list shows four
 * names in order. Tapping a row must show a detail screen with the name, an HTML description and
 * an image scaled to 90 dp. A treatment with no description must show a placeholder paragraph
 * instead.
 */
package it.weblink.pulsar123;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.graphics.drawable.BitmapDrawable;
import android.webkit.WebView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class ServiziTest {
	@Test
	public void trattamentiElencatiEApertiConImmagineEDescrizione() throws Exception {
		TabBar tabBar = TestUtil.avviaApp();
		tabBar.getTabHost().setCurrentTab(3);
		ListView l = ((Trattamenti) TestUtil.schermo(tabBar)).getListView();
		// The rows appear later, so waitUntil keeps running the main looper until all four are
		// laid out.
		TestUtil.waitUntil("trattamenti", () -> l.getChildCount() == 4);
		String[] nomi = {"Taglio donna", "Colore", "Piega", "Manicure"};
		for (int i = 0; i < 4; i++)
			assertEquals(nomi[i], ((TextView) l.getChildAt(i).findViewById(R.id.cellaTextDisclosureText)).getText().toString());

		// The arguments are the row view (unused here), the position and the id, and position 0 is
		// "Taglio donna".
		l.performItemClick(null, 0, 0);
		TrattamentoDettaglio d = (TrattamentoDettaglio) TestUtil.schermo(tabBar);
		assertEquals("Taglio donna", ((TextView) d.findViewById(R.id.TextViewTrattamentoDettaglioName)).getText().toString());
		assertTrue(descrizione(d).contains("<p>Taglio su misura con shampoo e piega.</p>"));
		// the 120x80 image is scaled to 90 dp wide, keeping its ratio
		ImageView img = (ImageView) d.findViewById(R.id.imageViewTrattamentoDettagliImage);
		// Converts 90 dp to pixels with rounding, for example 90 × 1.5 + 0.5 = 135.5, which gives
		// 135.
		int w = (int) (90 * d.getResources().getDisplayMetrics().density + 0.5f);
		// Polls instead of asserting at once, since the drawable is not yet the scaled bitmap when
		// the screen opens.
		TestUtil.waitUntil("immagine scalata", () -> img.getDrawable() instanceof BitmapDrawable
				&& ((BitmapDrawable) img.getDrawable()).getBitmap().getWidth() == w);
		// The height keeps the 120:80 ratio with integer division: 80 × 135 / 120 = 90.
		assertEquals(80 * w / 120, ((BitmapDrawable) img.getDrawable()).getBitmap().getHeight());

		// Taps the same list again, and position 2 is "Piega".
		l.performItemClick(null, 2, 2);
		d = (TrattamentoDettaglio) TestUtil.schermo(tabBar);
		assertEquals("Piega", ((TextView) d.findViewById(R.id.TextViewTrattamentoDettaglioName)).getText().toString());
		// The brackets require the placeholder to be the whole text of an element.
		assertTrue(descrizione(d).contains(">Nessuna informazione presente<"));
	}

	/**
	 * Robolectric draws no web page, so this returns the HTML last passed to loadDataWithBaseURL,
	 * as recorded by the WebView's shadow.
	 */
	static String descrizione(TrattamentoDettaglio d) {
		return shadowOf((WebView) d.findViewById(R.id.webViewTrattamentoDettagliDescription)).getLastLoadDataWithBaseURL().data;
	}
}
