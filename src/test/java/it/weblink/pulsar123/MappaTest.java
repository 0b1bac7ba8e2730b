/*
 * Checks the map screen opened from a shop's details. With no device location, the shop's address
 * is geocoded to one marker and the camera centres on it. With a location, a two-point route runs
 * from the device to the shop, the camera bounds cover both ends, and the end marker uses
 * end_marker. MappaGoogle is also built straight from an Intent with an "indirizzo" extra, and
 * optionally "latitudine" and "longitudine", to test an address containing "&" and an address the
 * geocoder doesn't know.
 */
package it.weblink.pulsar123;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.location.Location;
import android.location.LocationManager;
import android.os.AsyncTask;
import android.os.Looper;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.LatLngBounds;
import com.google.android.gms.maps.model.Marker;
import java.util.List;
import java.util.concurrent.ThreadPoolExecutor;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class MappaTest {
	static final String DUE_CIVICI = "Via Tortona 27 & 29, 20144 Milano";

	/**
	 * Reads the GoogleMap from the SupportMapFragment with id map; the activity must be a
	 * MappaGoogle or the cast fails.
	 */
	static GoogleMap mappa(android.app.Activity a) {
		return ((SupportMapFragment) ((MappaGoogle) a).getSupportFragmentManager().findFragmentById(R.id.map)).getMap();
	}

	/**
	 * A tolerance of 1e-5 degrees, about a metre of latitude.
	 */
	static void vicino(double lat, double lng, LatLng p) {
		assertEquals(lat, p.latitude, 1e-5);
		assertEquals(lng, p.longitude, 1e-5);
	}

	@Test
	public void senzaPosizioneIlMarkerSullIndirizzo() throws Exception {
		TabBar t = TestUtil.avviaApp();
		// Contact 0 opens a Market details screen; tapping its row 1 then opens the map.
		Market d = (Market) ContattiTest.tocca(t, ContattiTest.contatti(t), 0);
		GoogleMap m = mappa(ContattiTest.tocca(t, d, 1));
		TestUtil.waitUntil("the marker", () -> m.getMarkers().size() == 1);
		vicino(45.4668, 9.1905, m.getMarkers().get(0).getPosition());
		vicino(45.4668, 9.1905, m.getCamera().getTarget());

		// an address with "&" in it
		GoogleMap due = mappa(Robolectric.buildActivity(MappaGoogle.class, new Intent().putExtra("indirizzo", DUE_CIVICI)).setup().get());
		TestUtil.waitUntil("its marker", () -> due.getMarkers().size() == 1);
		vicino(45.4521, 9.1658, due.getMarkers().get(0).getPosition());

		// an address the geocoder doesn't know: no marker
		ThreadPoolExecutor e = (ThreadPoolExecutor) AsyncTask.THREAD_POOL_EXECUTOR;
		// No marker will appear, so the test cannot wait on markers; it records how many AsyncTask
		// pool tasks have completed and waits for that count to rise.
		long fatti = e.getCompletedTaskCount();
		GoogleMap ignota = mappa(Robolectric.buildActivity(MappaGoogle.class,
				new Intent().putExtra("indirizzo", "Via Inesistente 1, Milano")).setup().get());
		TestUtil.waitUntil("the geocoding", () -> e.getCompletedTaskCount() > fatti);
		// Idles the main looper so any result posted back from the geocoding runs before the map
		// is checked.
		shadowOf(Looper.getMainLooper()).idle();
		assertTrue(ignota.getMarkers().isEmpty());
	}

	@Test
	public void conPosizioneIlPercorso() throws Exception {
		TabBar t = TestUtil.avviaApp();
		Market d = (Market) ContattiTest.tocca(t, ContattiTest.contatti(t), 0);
		Location qui = new Location(LocationManager.NETWORK_PROVIDER);
		qui.setLatitude(45.5833);
		qui.setLongitude(9.2738);
		qui.setTime(System.currentTimeMillis());
		// Robolectric keeps one LocationManager per context: the one the details screen listens on
		shadowOf((LocationManager) d.getSystemService(Context.LOCATION_SERVICE)).simulateLocation(qui);
		// Delivers the simulated location to the details screen's listener before the map is
		// opened.
		shadowOf(Looper.getMainLooper()).idle();
		GoogleMap m = mappa(ContattiTest.tocca(t, d, 1));
		TestUtil.waitUntil("the route", () -> m.getPolylines().size() == 1);
		List<LatLng> punti = m.getPolylines().get(0).getPoints();
		// The route has exactly two points, the device first and the shop second.
		assertEquals(2, punti.size());
		vicino(45.5833, 9.2738, punti.get(0));
		vicino(45.4668, 9.1905, punti.get(1));
		// The shop lies south-west of the device (45.4668 < 45.5833 and 9.1905 < 9.2738), so it is
		// the south-west corner and the device is the north-east corner.
		LatLngBounds b = m.getCamera().getBounds();
		vicino(45.4668, 9.1905, b.southwest);
		vicino(45.5833, 9.2738, b.northeast);
		Marker fine = m.getMarkers().get(0);
		vicino(45.4668, 9.1905, fine.getPosition());
		// Compares the icon's string form with fromResource and the hex id of end_marker.
		assertEquals("fromResource(0x" + Integer.toHexString(R.drawable.end_marker) + ")", fine.getIcon().toString());

		// to an address with "&" in it
		GoogleMap due = mappa(Robolectric.buildActivity(MappaGoogle.class, new Intent().putExtra("latitudine", 45.5833)
				.putExtra("longitudine", 9.2738).putExtra("indirizzo", DUE_CIVICI)).setup().get());
		TestUtil.waitUntil("its route", () -> due.getPolylines().size() == 1);
		vicino(45.4521, 9.1658, due.getMarkers().get(0).getPosition());
	}
}
