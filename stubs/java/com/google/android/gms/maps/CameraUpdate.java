// Stand-in for Google Maps Android API v2 (com.google.android.gms.maps.CameraUpdate): a camera move, kept as its target.
package com.google.android.gms.maps;

import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.LatLngBounds;

public final class CameraUpdate {

	private final LatLng target;
	private final float zoom;
	private final LatLngBounds bounds;
	private final int padding;

	CameraUpdate(LatLng target, float zoom, LatLngBounds bounds, int padding) {
		this.target = target;
		this.zoom = zoom;
		this.bounds = bounds;
		this.padding = padding;
	}

	/** The centre of a newLatLngZoom move, or null. */
	public LatLng getTarget() {
		return target;
	}

	public float getZoom() {
		return zoom;
	}

	/** The box of a newLatLngBounds move, or null. */
	public LatLngBounds getBounds() {
		return bounds;
	}

	public int getPadding() {
		return padding;
	}

	@Override
	public String toString() {
		if (bounds != null)
			return "Camera sui limiti " + bounds + ", margine " + padding;
		return "Camera su " + target + ", zoom " + zoom;
	}
}
