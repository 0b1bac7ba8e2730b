/*
 * Fetches a URL's body with HTTP GET and parses it into a JSONObject or JSONArray. Every failure,
 * from the network or from the parser, prints its stack trace and returns null, so callers must
 * check for null.
 */
package it.alessio.JSON;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class JSON {

	// GET dell'indirizzo completo; restituisce il corpo della risposta o null in caso di errore
	public static String getJSONstring(String url) {
		HttpURLConnection conn = null;
		try {
			conn = (HttpURLConnection) new URL(url).openConnection();
			InputStream in = conn.getInputStream();
			ByteArrayOutputStream out = new ByteArrayOutputStream();
			byte[] buffer = new byte[4096];
			int letti;
			while ((letti = in.read(buffer)) != -1)
				out.write(buffer, 0, letti);
			in.close();
			// The bytes are decoded as UTF-8 only after the whole body is collected, so a
			// multi-byte character split across two 4096-byte reads stays intact.
			return out.toString("UTF-8");
		} catch (Exception e) {
			e.printStackTrace();
			return null;
		} finally {
			// This runs on success and on failure, after the return value is chosen.
			if (conn != null)
				conn.disconnect();
		}
	}

	public static JSONObject getJSONobject(String url) {
		String testo = getJSONstring(url);
		// A failed fetch returns null before any parsing is tried.
		if (testo == null)
			return null;
		try {
			return new JSONObject(testo);
		} catch (JSONException e) {
			e.printStackTrace();
			return null;
		}
	}

	public static JSONArray getJSONarray(String url) {
		String testo = getJSONstring(url);
		if (testo == null)
			return null;
		try {
			return new JSONArray(testo);
		} catch (JSONException e) {
			e.printStackTrace();
			return null;
		}
	}
}
