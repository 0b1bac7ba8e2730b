/*
 * Tests the News list the tab bar loads, against stubs/data/news.json: row titles and dates, row
 * images downloaded to a folder on external storage and shown, an offline reload through the
 * "refresh-news" broadcast that still lists every item, and a tap that opens the article in a web
 * view.
 */
package it.weblink.pulsar123;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.support.v4.content.LocalBroadcastManager;
import android.view.View;
import android.webkit.WebView;
import android.widget.ImageView;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;
import java.io.File;
import java.nio.file.Files;
import java.nio.file.Paths;
import org.json.JSONArray;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class NewsTest {
	/**
	 * The news folder on external storage; the first test empties it so images must be downloaded
	 * again.
	 */
	static final File CARTELLA = new File("/mnt/sdcard/ExampleVendor/ExampleApp/news");
	/**
	 * Read once, when the class loads; leggi wraps I/O errors in a RuntimeException, because a
	 * static initializer cannot throw checked exceptions.
	 */
	static final JSONArray NEWS = leggi();

	static JSONArray leggi() {
		try {
			return new JSONArray(new String(Files.readAllBytes(Paths.get("stubs/data/news.json")), "UTF-8"));
		} catch (Exception e) {
			throw new RuntimeException(e);
		}
	}

	/** The News list once the TabBar's refresh has filled it (a new adapter). */
	static ListView lista(TabBar tabBar, ListAdapter prima) throws Exception {
		ListView lv = ((News) TestUtil.schermo(tabBar)).getListView();
		// Requires an adapter other than prima, so a stale adapter from before a refresh does not
		// pass, and at least one laid-out row.
		TestUtil.waitUntil("the news list", () -> lv.getAdapter() != null && lv.getAdapter() != prima && lv.getChildCount() > 0);
		return lv;
	}

	static void controllaTitoli(ListView lv) throws Exception {
		// Rows must match the JSON items one to one and in the same order.
		assertEquals(NEWS.length(), lv.getAdapter().getCount());
		for (int i = 0; i < NEWS.length(); i++) {
			View riga = lv.getAdapter().getView(i, null, lv);
			assertEquals(NEWS.getJSONObject(i).getString("title"), ((TextView) riga.findViewById(R.id.textViewNewsTitolo)).getText().toString());
			assertEquals(NEWS.getJSONObject(i).getString("happenDate"), ((TextView) riga.findViewById(R.id.textViewNewsData)).getText().toString());
		}
	}

	@Test
	public void listaScaricaImmaginiEDaCacheOffline() throws Exception {
		// listFiles returns null when the folder doesn't exist; that case is treated as empty.
		for (File f : CARTELLA.listFiles() == null ? new File[0] : CARTELLA.listFiles())
			f.delete();
		TabBar tabBar = TestUtil.avviaApp();
		ListView lv = lista(tabBar, null);
		controllaTitoli(lv);
		// The "image" value is a path relative to the parent of the news folder.
		File img = new File(CARTELLA.getParentFile(), NEWS.getJSONObject(0).getString("image"));
		TestUtil.waitUntil("row image downloaded and shown", () -> {
			TestUtil.idleFor(20);
			return img.length() > 0 && ((ImageView) lv.getChildAt(0).findViewById(R.id.imageViewNews)).getDrawable() != null;
		});

		ConnectivityManager cm = (ConnectivityManager) tabBar.getSystemService(Context.CONNECTIVITY_SERVICE);
		shadowOf(cm).setActiveNetworkInfo(null);
		ListAdapter online = lv.getAdapter();
		// Offline, the broadcast makes News reload; the list must still show every title and date,
		// now from what is stored on the device.
		LocalBroadcastManager.getInstance(tabBar).sendBroadcast(new Intent("refresh-news"));
		controllaTitoli(lista(tabBar, online));
	}

	@Test
	public void tapApreLaNews() throws Exception {
		TabBar tabBar = TestUtil.avviaApp();
		ListView lv = lista(tabBar, null);
		lv.performItemClick(lv.getChildAt(1), 1, lv.getItemIdAtPosition(1));
		TestUtil.idleFor(500);
		NewsVisualizzatore pagina = (NewsVisualizzatore) TestUtil.schermo(tabBar);
		assertTrue(tabBar.getCurrentActivity() instanceof NavigationNews);
		WebView wv = (WebView) pagina.findViewById(R.id.webViewWebBrowser);
		// The article is loaded as HTML data with a base URL; it must contain an img tag in single
		// quotes with the item's image path, and the item's text.
		String html = shadowOf(wv).getLastLoadDataWithBaseURL().data;
		assertNotNull(html);
		assertTrue(html, html.contains("<img src='" + NEWS.getJSONObject(1).getString("image") + "'"));
		assertTrue(html, html.contains(NEWS.getJSONObject(1).getString("text")));
	}
}
