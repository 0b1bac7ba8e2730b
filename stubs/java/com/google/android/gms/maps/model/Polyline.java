// Stand-in for Google Maps Android API v2 (com.google.android.gms.maps.model.Polyline): a line kept by the stand-in GoogleMap.
package com.google.android.gms.maps.model;

import java.util.ArrayList;
import java.util.List;

public final class Polyline {

	private final List<LatLng> points;
	private final float width;

	public Polyline(PolylineOptions options) {
		this.points = new ArrayList<LatLng>(options.getPoints());
		this.width = options.getWidth();
	}

	public List<LatLng> getPoints() {
		return points;
	}

	public float getWidth() {
		return width;
	}

	@Override
	public String toString() {
		String s = "Polyline " + points.size() + " punti, spessore " + width;
		if (!points.isEmpty())
			s += ", da " + points.get(0) + " a " + points.get(points.size() - 1);
		return s;
	}
}
