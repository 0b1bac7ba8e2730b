/*
 * Checks navigation inside the tab bar's ActivityGroups. Each group shows its current child
 * activity's decor view as the single child of its content view, and its root ListActivity is
 * registered as "ListView". Back inside a group goes back one screen after a delay, and back on a
 * root finishes the app. A pause and resume of the tab bar leaves the groups as they are while
 * bloccaRefreshApp is set; otherwise it takes each group back to its root and reloads the lists.
 */
package it.weblink.pulsar123;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.app.ActivityGroup;
import android.app.Instrumentation;
import android.app.ListActivity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListAdapter;
import android.widget.ListView;
import it.alessio.Utility.PublicValues;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class NavigazioneTest {
	/** What the group shows now. */
	private static View vista(ActivityGroup g) {
		// The single child of the content view, compared by identity with activity decor views.
		return ((ViewGroup) g.findViewById(android.R.id.content)).getChildAt(0);
	}

	private static ListActivity radice(ActivityGroup g) {
		// The root is looked up by the id "ListView" in the group's LocalActivityManager.
		return (ListActivity) g.getLocalActivityManager().getActivity("ListView");
	}

	/** Switches to the tab, waits for its root list and taps the row: the group shows a new screen. */
	private static ActivityGroup apri(TabBar tabBar, int tab, int riga) throws Exception {
		tabBar.getTabHost().setCurrentTab(tab);
		ActivityGroup g = (ActivityGroup) tabBar.getCurrentActivity();
		ListView l = radice(g).getListView();
		// Waits until the list has more than riga rows before tapping one.
		TestUtil.waitUntil("the list of tab " + tab, () -> l.getAdapter() != null && l.getAdapter().getCount() > riga);
		l.performItemClick(l.getChildAt(riga), riga, 0);
		// The tap must switch the group's content to the new current activity's decor view.
		assertSame(g.getCurrentActivity().getWindow().getDecorView(), vista(g));
		return g;
	}

	@Test
	public void backTornaIndietroInOgniGruppoEAllaRadiceChiudeLApp() throws Exception {
		TabBar tabBar = TestUtil.avviaApp();
		ActivityGroup g = null;
		// {tab, row[, row of the screen opened]}: the map over a shop's details, Credits over the More menu
		for (int[] righe : new int[][] {{0, 0}, {2, 0}, {2, 0, 1}, {3, 0}, {4, 1}, {4, 7}}) {
			g = apri(tabBar, righe[0], righe[1]);
			View sotto = righe.length > 2 ? vista(g) : radice(g).getWindow().getDecorView();
			if (righe.length > 2)
				ContattiTest.tocca(tabBar, (ListActivity) g.getCurrentActivity(), righe[2]);
			View sopra = vista(g);
			assertNotSame(sotto, sopra);
			g.getCurrentActivity().onBackPressed();
			// Right after back the view hasn't changed; only after a 1000 ms idle is the previous
			// one shown, so the switch happens later on the main loop.
			assertSame(sopra, vista(g));
			TestUtil.idleFor(1000);
			assertSame(sotto, vista(g));
			assertFalse(tabBar.isFinishing());
		}
		// g is the group from the last entry; back on its root finishes the whole tab bar.
		radice(g).onBackPressed();
		assertTrue(tabBar.isFinishing());
	}

	@Test
	public void alRitornoContattiNewsEMarchiTornanoAllaRadiceESiRicaricano() throws Exception {
		TabBar tabBar = TestUtil.avviaApp();
		ActivityGroup news = apri(tabBar, 0, 0), market = apri(tabBar, 2, 0);
		// Opens the brands screen; its list belongs to the group's current activity, not its root.
		TestUtil.prodotti(tabBar);
		ActivityGroup marchi = (ActivityGroup) tabBar.getCurrentActivity();
		ActivityGroup[] gruppi = {news, market, marchi};
		ListView[] liste = {radice(news).getListView(), radice(market).getListView(), ((ListActivity) marchi.getCurrentActivity()).getListView()};
		TestUtil.waitUntil("the brands", () -> liste[2].getAdapter() != null);
		ListAdapter[] prima = {liste[0].getAdapter(), liste[1].getAdapter(), liste[2].getAdapter()};
		Instrumentation ins = new Instrumentation();

		// With the flag set, a pause and resume leaves each group on its opened screen with the
		// same adapter, and the flag is then cleared, so it blocks only one refresh.
		PublicValues.bloccaRefreshApp = true;
		ins.callActivityOnPause(tabBar);
		ins.callActivityOnResume(tabBar);
		TestUtil.idleFor(1000);
		assertFalse(PublicValues.bloccaRefreshApp);
		for (int i = 0; i < 3; i++) {
			assertNotSame(radice(gruppi[i]).getWindow().getDecorView(), vista(gruppi[i]));
			assertSame(prima[i], liste[i].getAdapter());
		}

		// This time the flag is false: each group must return to its root and get a new, non-empty
		// adapter.
		ins.callActivityOnPause(tabBar);
		ins.callActivityOnResume(tabBar);
		for (int i = 0; i < 3; i++) {
			ActivityGroup g = gruppi[i];
			ListView l = liste[i];
			ListAdapter a = prima[i];
			TestUtil.waitUntil("refresh " + i, () -> vista(g) == radice(g).getWindow().getDecorView() && l.getAdapter() != a && l.getAdapter().getCount() > 0);
		}
	}
}
