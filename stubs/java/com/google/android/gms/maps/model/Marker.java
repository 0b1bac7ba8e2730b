// Stand-in for Google Maps Android API v2 (com.google.android.gms.maps.model.Marker): a marker kept by the stand-in GoogleMap.
package com.google.android.gms.maps.model;

public final class Marker {

	private final MarkerOptions options;

	public Marker(MarkerOptions options) {
		this.options = options;
	}

	public LatLng getPosition() {
		return options.getPosition();
	}

	public String getTitle() {
		return options.getTitle();
	}

	public String getSnippet() {
		return options.getSnippet();
	}

	public BitmapDescriptor getIcon() {
		return options.getIcon();
	}

	@Override
	public String toString() {
		return "Marker " + getPosition() + " " + getIcon() + (getTitle() != null ? " " + getTitle() : "");
	}
}
