package it.alessio.GMapsUtility;

import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.LatLngBounds;

import org.json.JSONException;
import org.json.JSONObject;

public class MapCenter {

	// centra la mappa sul punto con uno zoom a livello di strada
	public static void centraMappaSuMarker(double lat, double lon, GoogleMap mappa) {
		mappa.moveCamera(CameraUpdateFactory.newLatLngZoom(new LatLng(lat, lon), 15));
	}

	// centra la mappa sui "bounds" di un percorso delle Directions API
	public static void centraMappaDaBounds(JSONObject bounds, GoogleMap mappa) throws JSONException {
		JSONObject ne = bounds.getJSONObject("northeast");
		JSONObject sw = bounds.getJSONObject("southwest");
		LatLngBounds llb = new LatLngBounds(new LatLng(sw.getDouble("lat"), sw.getDouble("lng")),
				new LatLng(ne.getDouble("lat"), ne.getDouble("lng")));
		mappa.moveCamera(CameraUpdateFactory.newLatLngBounds(llb, 50));
	}
}
