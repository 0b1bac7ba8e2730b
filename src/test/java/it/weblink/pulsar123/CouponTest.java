/*
 * Drives the coupon screen through the tab bar, using one coupon online and one offline, and after
 * each step checks three things: the list on screen, the local database cache with its queue of
 * coupons to delete, and the used coupons recorded by ServiziStub. The helpers run in order: lista
 * waits for the list and reads the cache, usa uses the first row, and riapri goes back and reopens
 * the list so the app reloads and syncs. An offline use stays in the queue until a request for it
 * goes through.
 */
package it.weblink.pulsar123;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.widget.ImageView;
import android.widget.ListView;
import it.alessio.DB.QueryDB;
import it.alessio.Utility.HTTP;
import it.weblink.pulsar123.stub.ServiziStub;
import java.util.Arrays;
import org.json.JSONArray;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowAlertDialog;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class CouponTest {
	static final String MARIO = "mario.rossi@example.com";

	/**
	 * Joins each coupon's integer ID with no separator, so coupons 1, 2 and 3 give "123"; lista
	 * also takes the length of this string as the row count, which holds only for single-digit
	 * IDs.
	 */
	static String id(JSONArray coupon) throws Exception {
		String s = "";
		for (int i = 0; i < coupon.length(); i++)
			s += coupon.getJSONObject(i).getInt("ID");
		return s;
	}

	/** Waits until the list shows these coupons (and the cache holds them); returns the queued IDs. */
	static String lista(ListaCoupon lista, String attesi) throws Exception {
		// Polls with 100 ms idle steps until the list is attached and both the adapter's row count
		// and the coupon IDs match the expected string.
		TestUtil.waitUntil("coupons " + attesi, () -> {
			TestUtil.idleFor(100);
			return lista.getListView().isAttachedToWindow() && lista.getListAdapter() != null
					&& lista.getListAdapter().getCount() == attesi.length() && id(lista.coupons).equals(attesi);
		});
		QueryDB db = new QueryDB(RuntimeEnvironment.getApplication());
		assertEquals(attesi, id(db.getCouponDalDB()));
		// The queue comes back in Arrays.toString form: "[]" when empty, "[2]" after coupon 2 is
		// used offline.
		String coda = Arrays.toString(db.getListaCouponDaCancellare());
		db.close();
		return coda;
	}

	static void usa(TabBar tabBar, ListaCoupon lista, int id) throws Exception {
		// Always taps row 0, so each call uses whichever coupon is first in the list; the test
		// passes the ID it expects that row to have.
		lista.getListView().performItemClick(null, 0, 0);
		Coupon coupon = (Coupon) TestUtil.schermo(tabBar);
		assertEquals(id, coupon.ID);
		ImageView img = coupon.findViewById(R.id.imageViewCoupon);
		TestUtil.waitUntil("coupon image", () -> img.getDrawable() != null);
		coupon.findViewById(R.id.buttonDeleteCoupon).performClick();
		AlertDialog conferma = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals(tabBar.getString(R.string.confirm_coupon_used), shadowOf(conferma).getMessage().toString());
		// Confirming the dialog with its positive button is what uses the coupon.
		conferma.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
	}

	static String usati() throws Exception {
		return ServiziStub.conto(MARIO).getJSONArray("couponUsati").toString();
	}

	@Test
	public void couponUsatiOnlineEOffline() throws Exception {
		TabBar tabBar = TestUtil.avviaApp(MARIO, "segreta1");
		ListView menu = TestUtil.menu(tabBar);
		// With a user logged in, menu row 2 opens the coupon list.
		menu.performItemClick(null, 2, 2);
		ListaCoupon lista = (ListaCoupon) TestUtil.schermo(tabBar);
		assertEquals("[]", lista(lista, "123"));
		usa(tabBar, lista, 1);
		assertEquals("[]", lista(lista, "23"));
		assertEquals("[1]", usati());

		ConnectivityManager cm = (ConnectivityManager) tabBar.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo rete = cm.getActiveNetworkInfo();
		// With a null active network the app sees the device as offline; the original value is
		// kept in rete and restored below.
		shadowOf(cm).setActiveNetworkInfo(null);
		usa(tabBar, lista, 2);
		// The offline use removes coupon 2 from the list and cache and queues it, while the stub
		// still records only coupon 1.
		assertEquals("[2]", lista(lista, "3"));
		assertEquals("[1]", usati());

		// online again, but the queued use doesn't go through: it stays queued until it does
		shadowOf(cm).setActiveNetworkInfo(rete);
		String base = HTTP.urlBase;
		// Requests to this base on port 1 fail while the network looks connected; the finally
		// block restores the real base for the next step and for other tests.
		HTTP.urlBase = "http://api.example:1/service.svc";
		try {
			// The server still lists coupon 2, so the reloaded list shows "23" and the queue keeps
			// "[2]".
			assertEquals("[2]", lista(riapri(tabBar, menu), "23"));
		} finally {
			HTTP.urlBase = base;
		}
		// With the real base back, reopening sends the queued use: the queue empties, only coupon
		// 3 is left, and the stub records both uses.
		assertEquals("[]", lista(riapri(tabBar, menu), "3"));
		assertEquals("[1,2]", usati());
	}

	static ListaCoupon riapri(TabBar tabBar, ListView menu) throws Exception {
		TestUtil.schermo(tabBar).onBackPressed();
		TestUtil.waitUntil("back at the menu", () -> {
			TestUtil.idleFor(100);
			return menu.isAttachedToWindow();
		});
		menu.performItemClick(null, 2, 2);
		return (ListaCoupon) TestUtil.schermo(tabBar);
	}
}
