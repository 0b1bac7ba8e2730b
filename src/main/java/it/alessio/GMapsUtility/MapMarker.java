/*
 * Adds a marker to the given GoogleMap at a latitude and longitude, with a title and a snippet for
 * its info window. The generic variant uses the default red pin, the arrival variant uses the
 * end_marker drawable, and the custom variant adds nothing.
 */
package it.alessio.GMapsUtility;

import android.graphics.drawable.Drawable;

import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.model.BitmapDescriptorFactory;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.MarkerOptions;

import it.weblink.pulsar123.R;

public class MapMarker {
	
	public static void disegnaMarkerGenerico (double lat, double lon, String title, String snippet, GoogleMap mappa) {
		LatLng ll = new LatLng(lat, lon);
		MarkerOptions mo = new MarkerOptions().position(ll).title(title).snippet(snippet).
				icon(BitmapDescriptorFactory.defaultMarker(BitmapDescriptorFactory.HUE_RED));
		mappa.addMarker(mo);
	}
	
	public static void disegnaMarkerArrivo (double lat, double lon, String title, String snippet, GoogleMap mappa) {
		LatLng ll = new LatLng(lat, lon);
		MarkerOptions mo = new MarkerOptions().position(ll).title(title).snippet(snippet).
				icon(BitmapDescriptorFactory.fromResource(R.drawable.end_marker));
		mappa.addMarker(mo);
	}
	
	/**
	 * Neither immagine nor the position is used, so calling this leaves the map unchanged.
	 */
	public static void disegnaMarkerCustom (double lat, double lon, String title, String snippet, Drawable immagine, GoogleMap mappa) {
		// non implementato
	}
	
}
