package it.alessio.GMapsUtility;

import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.PolylineOptions;

import java.util.List;

public class MapDrawer {

	public static void disegnaMappaDaPolyline(String polyline, GoogleMap mappa) {
		// decodifica la polyline
		List<Coordinate> coordinate = GMapsDecoder.decodePolyline(polyline);
		PolylineOptions rectOptions = new PolylineOptions();
		// aggiunge tutte le coordinate
		for (int i = 0; i < coordinate.size(); i ++)
			rectOptions.add(new LatLng(coordinate.get(i).getLatitude(), coordinate.get(i).getLongitude()));
		// definisce lo spessore
		rectOptions.width(5);
		// disegna il percorso sulla mappa
        mappa.addPolyline(rectOptions);
	}
}
