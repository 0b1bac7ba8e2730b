// Stand-in for Google Maps Android API v2 (com.google.android.gms.maps.model.BitmapDescriptor): names the marker icon it was made from.
package com.google.android.gms.maps.model;

public final class BitmapDescriptor {

	private final String descrizione;

	BitmapDescriptor(String descrizione) {
		this.descrizione = descrizione;
	}

	@Override
	public String toString() {
		return descrizione;
	}
}
