/*
 * Turns an encoded polyline string into a list of Coordinate points. Each point is stored as the
 * change from the one before, so the decoder keeps running totals for both axes.
 */
package it.alessio.GMapsUtility;

import java.util.ArrayList;
import java.util.List;

public class GMapsDecoder {

	// decodifica una polyline codificata di Google (precisione 1e5) in una lista di coordinate
	public static List<Coordinate> decodePolyline(String encoded) {
		List<Coordinate> punti = new ArrayList<Coordinate>();
		int index = 0, len = encoded.length();
		int lat = 0, lng = 0;

		while (index < len) {
			int b, shift = 0, result = 0;
			// Each value is read five bits per character, lowest bits first; a character whose
			// offset value has bit 0x20 set means more chunks follow.
			do {
				b = encoded.charAt(index++) - 63;
				result |= (b & 0x1f) << shift;
				shift += 5;
			} while (b >= 0x20);
			// The low bit carries the sign: 3 gives ~1 = -2, while 4 gives 2. The delta is then
			// added to the running total, and the total is divided by 1E5 to give degrees.
			lat += ((result & 1) != 0 ? ~(result >> 1) : (result >> 1));

			shift = 0;
			result = 0;
			do {
				b = encoded.charAt(index++) - 63;
				result |= (b & 0x1f) << shift;
				shift += 5;
			} while (b >= 0x20);
			lng += ((result & 1) != 0 ? ~(result >> 1) : (result >> 1));

			punti.add(new Coordinate(lat / 1E5, lng / 1E5));
		}
		return punti;
	}
}
