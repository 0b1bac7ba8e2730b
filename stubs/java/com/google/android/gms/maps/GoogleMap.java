// Stand-in for Google Maps Android API v2 (com.google.android.gms.maps.GoogleMap): no map is drawn; it keeps the
// markers, lines and camera it is given, logs each with System.out and lists them in its fragment's view.
package com.google.android.gms.maps;

import android.widget.TextView;

import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;
import com.google.android.gms.maps.model.Polyline;
import com.google.android.gms.maps.model.PolylineOptions;

import java.util.ArrayList;
import java.util.List;

public final class GoogleMap {

	private final List<Marker> markers = new ArrayList<Marker>();
	private final List<Polyline> polylines = new ArrayList<Polyline>();
	private CameraUpdate camera;
	private TextView vista;

	GoogleMap() {
	}

	public Marker addMarker(MarkerOptions options) {
		Marker marker = new Marker(options);
		markers.add(marker);
		registra(marker.toString());
		return marker;
	}

	public Polyline addPolyline(PolylineOptions options) {
		Polyline polyline = new Polyline(options);
		polylines.add(polyline);
		registra(polyline.toString());
		return polyline;
	}

	public void moveCamera(CameraUpdate update) {
		camera = update;
		registra(update.toString());
	}

	public List<Marker> getMarkers() {
		return markers;
	}

	public List<Polyline> getPolylines() {
		return polylines;
	}

	/** The last camera move, or null. */
	public CameraUpdate getCamera() {
		return camera;
	}

	void setVista(TextView vista) {
		this.vista = vista;
		aggiornaVista();
	}

	private void registra(String riga) {
		System.out.println("GoogleMap: " + riga);
		aggiornaVista();
	}

	private void aggiornaVista() {
		if (vista == null)
			return;
		StringBuilder sb = new StringBuilder("Mappa");
		for (Marker m : markers)
			sb.append("\n").append(m);
		for (Polyline p : polylines)
			sb.append("\n").append(p);
		if (camera != null)
			sb.append("\n").append(camera);
		vista.setText(sb.toString());
	}
}
