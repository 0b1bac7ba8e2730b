// Stand-in for Google Maps Android API v2 (com.google.android.gms.maps.model.BitmapDescriptorFactory): marker icons as descriptions.
package com.google.android.gms.maps.model;

public final class BitmapDescriptorFactory {

	public static final float HUE_RED = 0.0f;

	public static BitmapDescriptor defaultMarker(float hue) {
		return new BitmapDescriptor("defaultMarker(" + hue + ")");
	}

	public static BitmapDescriptor fromResource(int resourceId) {
		return new BitmapDescriptor("fromResource(0x" + Integer.toHexString(resourceId) + ")");
	}
}
