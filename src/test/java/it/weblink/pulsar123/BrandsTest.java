/*
 * Exercises the product catalogue reached from the Servizi tab. It covers the root list and three
 * level layouts, the gallery pager and web page, a tree node without a father ID, PDF download and
 * reuse, and offline use with the cache and the refresh broadcast. apri starts the app, can cut
 * the network before opening, and stores tabBar and the original network info in fields. rete,
 * tocca, visto and refresh then use those fields, so every test calls apri first. righe and
 * caricate wait for asynchronous list rows and images before any assertion reads them.
 */
package it.weblink.pulsar123;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.app.ListActivity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import com.artifex.mupdf.MuPDFActivity;
import it.alessio.DB.QueryDB;
import it.weblink.marchi.Brands;
import it.weblink.marchi.Gallery;
import it.weblink.marchi.GalleryVisualizzatore;
import java.io.File;
import java.nio.file.Files;
import org.json.JSONArray;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class BrandsTest {
	/**
	 * Set by apri and read by rete, tocca, visto and refresh, so it holds the TabBar of the
	 * current test only after apri has run.
	 */
	TabBar tabBar;
	/**
	 * The active network info captured in apri before any disconnect; rete(true) puts this same
	 * object back, because once the active network is set to null nothing else is left to restore.
	 */
	NetworkInfo inLinea;

	/** Starts the app, then the catalogue from the Servizi tab's "Prodotti" button. */
	Brands apri(boolean offline) throws Exception {
		tabBar = TestUtil.avviaApp();
		inLinea = ((ConnectivityManager) tabBar.getSystemService(Context.CONNECTIVITY_SERVICE)).getActiveNetworkInfo();
		if (offline)
			rete(false);
		return (Brands) TestUtil.prodotti(tabBar);
	}

	/**
	 * Turns the connection off by making the active network info null, which the app reads as
	 * offline, or back on with the saved inLinea.
	 */
	void rete(boolean on) {
		ConnectivityManager cm = (ConnectivityManager) tabBar.getSystemService(Context.CONNECTIVITY_SERVICE);
		shadowOf(cm).setActiveNetworkInfo(on ? inLinea : null);
	}

	/**
	 * Waits until the adapter reports n items and the ListView has also laid out n child rows, so
	 * callers can read each row with getChildAt; a ready adapter alone would leave getChildAt
	 * returning null.
	 */
	static ListView righe(Activity a, int n) throws Exception {
		ListView l = ((ListActivity) a).getListView();
		TestUtil.waitUntil(n + " righe", () -> l.getAdapter() != null && l.getAdapter().getCount() == n && l.getChildCount() == n);
		return l;
	}

	/**
	 * Clicks row pos with no view, passing pos as both position and id, and returns whatever
	 * screen is then current in tabBar; this is the same activity when the tap opens nothing.
	 */
	Activity tocca(Activity a, int pos) {
		((ListActivity) a).getListView().performItemClick(null, pos, pos);
		return TestUtil.schermo(tabBar);
	}

	static ImageView img(View riga, int id) {
		return (ImageView) riga.findViewById(id);
	}

	static String testo(View v, int id) {
		return ((TextView) v.findViewById(id)).getText().toString();
	}

	/**
	 * Waits on each image in turn until a drawable is set, that is until its load has finished.
	 */
	static void caricate(ImageView... iv) throws Exception {
		for (ImageView i : iv)
			TestUtil.waitUntil("immagine", () -> i.getDrawable() != null);
	}

	/**
	 * The root shows five rows, each with a disclosure and an image; Capelli opens a four-row
	 * level in the icon and text layout, whose rows 1 and 2 open the two other layouts.
	 */
	@Test
	public void radiceELivelliNeiTreLayout() throws Exception {
		Brands radice = apri(false);
		ListView l = righe(radice, 5);
		String[] nomi = {"Capelli", "Galleria", "Sito", "Catalogo", "Archivio"};
		for (int i = 0; i < 5; i++) {
			assertEquals(nomi[i], testo(l.getChildAt(i), R.id.cellaMoreTesto));
			assertEquals(View.VISIBLE, l.getChildAt(i).findViewById(R.id.cellaMoreDisclosure).getVisibility());
			caricate(img(l.getChildAt(i), R.id.cellaMoreImmagine));
		}

		// "icona + testo": a leaf has no disclosure and a tap does nothing
		Activity capelli = tocca(radice, 0);
		l = righe(capelli, 4);
		assertEquals("Spazzola", testo(l.getChildAt(3), R.id.cellaMoreTesto));
		assertEquals(View.INVISIBLE, l.getChildAt(3).findViewById(R.id.cellaMoreDisclosure).getVisibility());
		assertSame(capelli, tocca(capelli, 3));

		// "2 icone": three images in two rows
		l = righe(tocca(capelli, 1), 2);
		// Three images fill two rows of two slots: both slots of row 0 and the left slot of row 1,
		// which leaves the right slot of row 1 empty.
		caricate(img(l.getChildAt(0), R.id.imageView2Sinistra), img(l.getChildAt(0), R.id.imageView2Destra),
				img(l.getChildAt(1), R.id.imageView2Sinistra));
		assertNull(img(l.getChildAt(1), R.id.imageView2Destra).getDrawable());

		// "header + immagini": the node's description, then its two images
		l = righe(tocca(capelli, 2), 3);
		assertEquals("Le nostre colorazioni, dal biondo cenere al castano scuro.", testo(l.getChildAt(0), R.id.textViewHeaderImmagini));
		caricate(img(l.getChildAt(1), R.id.imageViewHeaderImmagini), img(l.getChildAt(2), R.id.imageViewHeaderImmagini));
	}

	/**
	 * Waits for the page's image, then compares its pixels with galleria-n.png under
	 * stubs/data/files/marchi; n counts from 1, so page index i is checked against n = i + 1.
	 */
	static void pagina(View pagina, int n) throws Exception {
		caricate(img(pagina, R.id.imageViewGallery));
		assertTrue(((BitmapDrawable) img(pagina, R.id.imageViewGallery).getDrawable()).getBitmap()
				.sameAs(BitmapFactory.decodeFile("stubs/data/files/marchi/galleria-" + n + ".png")));
	}

	/**
	 * Row 1 (Galleria) opens a pager of three pages, each matched to its image; row 2 (Sito) opens
	 * a WebBrowser that loads the product page.
	 */
	@Test
	public void galleriaEPaginaWeb() throws Exception {
		Brands radice = apri(false);
		righe(radice, 5);

		Gallery g = (Gallery) tocca(radice, 1);
		ViewPager p = (ViewPager) g.findViewById(R.id.galleryPager);
		TestUtil.waitUntil("galleria", () -> p.getAdapter() != null);
		assertEquals(3, p.getAdapter().getCount());
		for (int i = 0; i < 3; i++) {
			// Jumps to the page without animation, then lets 100 ms of scheduled work run before
			// the fragment for that position is fetched from the adapter.
			p.setCurrentItem(i, false);
			TestUtil.idleFor(100);
			pagina(((Fragment) p.getAdapter().instantiateItem(p, i)).getView(), i + 1);
		}

		// a page that the framework recreates from its saved state shows its image again
		FragmentManager fm = g.getSupportFragmentManager();
		GalleryVisualizzatore ricreata = new GalleryVisualizzatore();
		// Copies page 1's saved state into a new fragment, so its view has to be rebuilt from that
		// state alone; page 1 must show galleria-2.png.
		ricreata.setInitialSavedState(fm.saveFragmentInstanceState((Fragment) p.getAdapter().instantiateItem(p, 1)));
		// Added by tag with no container, and executePendingTransactions runs the commit at once
		// so getView returns a built view for pagina.
		fm.beginTransaction().add(ricreata, "ricreata").commit();
		fm.executePendingTransactions();
		pagina(ricreata.getView(), 2);

		WebBrowser w = (WebBrowser) tocca(radice, 2);
		assertEquals("http://www.salone.example/prodotti", shadowOf((WebView) w.findViewById(R.id.webViewWebBrowser)).getLastLoadedUrl());
	}

	/**
	 * Reads the tree from stubs/data/prodotti.json, removes fatherID from its first node and
	 * stores it with salvaMarchiNelDB before the app starts. Opening offline then builds the list
	 * from that stored copy: the root still has five rows with Capelli first, and Galleria still
	 * opens three pages.
	 */
	@Test
	public void nodoSenzaFatherIDStaAllaRadice() throws Exception {
		JSONArray albero = new JSONArray(new String(Files.readAllBytes(new File("stubs/data/prodotti.json").toPath()), "UTF-8"));
		albero.getJSONObject(0).remove("fatherID");
		QueryDB db = new QueryDB(RuntimeEnvironment.getApplication());
		db.salvaMarchiNelDB(albero.toString());
		db.close();
		Brands radice = apri(true);
		assertEquals("Capelli", testo(righe(radice, 5).getChildAt(0), R.id.cellaMoreTesto));
		ViewPager p = (ViewPager) tocca(radice, 1).findViewById(R.id.galleryPager);
		TestUtil.waitUntil("galleria", () -> p.getAdapter() != null && p.getAdapter().getCount() == 3);
	}

	/**
	 * Deletes any earlier catalogo.pdf so the first tap must download it, and writes a one-byte
	 * fuori.pdf one level above the pdf folder, so a path leaving the folder would find an
	 * existing file.
	 */
	@Test
	public void pdfScaricatoPoiRiapertoMaiFuoriCartella() throws Exception {
		File pdf = new File("/mnt/sdcard/ExampleVendor/Pulsar123/pdf/catalogo.pdf");
		File fuori = new File("/mnt/sdcard/ExampleVendor/fuori.pdf");
		pdf.delete();
		fuori.getParentFile().mkdirs();
		Files.write(fuori.toPath(), new byte[] {1});
		Brands radice = apri(false);
		righe(radice, 5);
		// The latest dialog before any tap; row 4 must not show a new one, and neither must the
		// second tap on row 3.
		Dialog prima = ShadowDialog.getLatestDialog();

		// "/../fuori.pdf" leaves the folder: nothing opens, nothing downloads
		assertSame(radice, tocca(radice, 4));
		assertSame(prima, ShadowDialog.getLatestDialog());

		// Row 3 (Catalogo) shows a ProgressDialog while downloading, which is dismissed once
		// MuPDFActivity is on top; the viewer then reports the 582 downloaded bytes.
		tocca(radice, 3);
		Dialog d = ShadowDialog.getLatestDialog();
		assertTrue(d instanceof ProgressDialog && d.isShowing());
		TestUtil.waitUntil("pdf aperto", () -> TestUtil.schermo(tabBar) instanceof MuPDFActivity);
		assertFalse(d.isShowing());
		assertEquals("catalogo.pdf\n582 byte", visto());

		// a second tap opens the file on the device as it is, without downloading it again
		Files.write(pdf.toPath(), new byte[] {1, 2, 3});
		// The file now holds 3 bytes, so seeing 3 rather than 582, with no new dialog, shows that
		// the local copy was opened as is.
		assertTrue(tocca(radice, 3) instanceof MuPDFActivity);
		assertSame(d, ShadowDialog.getLatestDialog());
		assertEquals("catalogo.pdf\n3 byte", visto());
	}

	/**
	 * Reads the text of the first view in the current screen's content, where the PDF viewer shows
	 * the file name and byte count on two lines.
	 */
	String visto() {
		return ((TextView) ((ViewGroup) TestUtil.schermo(tabBar).findViewById(android.R.id.content)).getChildAt(0)).getText().toString();
	}

	/**
	 * Follows the cache path: an empty list offline before any download, five rows after an online
	 * refresh, then an offline refresh from a nested level.
	 */
	@Test
	public void offlineDallaCacheERefreshTornaAllaRadice() throws Exception {
		// offline with nothing cached yet: an empty list
		Brands radice = apri(true);
		ListView l = radice.getListView();
		// Waits only for an adapter, because the expected count is zero and righe would wait for
		// rows that never come.
		TestUtil.waitUntil("lista vuota", () -> l.getAdapter() != null);
		assertEquals(0, l.getAdapter().getCount());

		// a refresh online downloads the tree (and caches it)
		rete(true);
		refresh();
		TestUtil.waitUntil("albero", () -> l.getAdapter().getCount() == 5);

		// from a nested level, offline: back to the group's root, the tree reloaded from the cache
		righe(tocca(radice, 0), 4);
		rete(false);
		// Keeps the current adapter so the wait below notices when the reload has replaced it.
		Object prima = l.getAdapter();
		refresh();
		TestUtil.waitUntil("ricaricato", () -> l.getAdapter() != prima);
		assertEquals(5, l.getAdapter().getCount());
		// The group's content shows the decor view of its ListView activity again, so the nested
		// Capelli level has been left for the root.
		NavigationBrands g = NavigationBrands.group;
		assertSame(g.getLocalActivityManager().getActivity("ListView").getWindow().getDecorView(),
				((ViewGroup) g.findViewById(android.R.id.content)).getChildAt(0));
	}

	/**
	 * Sends the local broadcast with action refresh-brands in tabBar's context; the catalogue
	 * reloads on it, as the test above checks.
	 */
	void refresh() {
		LocalBroadcastManager.getInstance(tabBar).sendBroadcast(new Intent("refresh-brands"));
	}
}
