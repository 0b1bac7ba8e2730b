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
			conn = (HttpURLConnection) new URL(codificaUrl(url)).openConnection();
			InputStream in = conn.getInputStream();
			ByteArrayOutputStream out = new ByteArrayOutputStream();
			byte[] buffer = new byte[4096];
			int letti;
			while ((letti = in.read(buffer)) != -1)
				out.write(buffer, 0, letti);
			in.close();
			return out.toString("UTF-8");
		} catch (Exception e) {
			e.printStackTrace();
			return null;
		} finally {
			if (conn != null)
				conn.disconnect();
		}
	}

	public static JSONObject getJSONobject(String url) {
		String testo = getJSONstring(url);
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

	// codifica solo gli spazi e i caratteri non ASCII
	private static String codificaUrl(String url) throws Exception {
		StringBuilder sb = new StringBuilder();
		for (int i = 0; i < url.length(); i++) {
			char c = url.charAt(i);
			if (c == ' ') {
				sb.append("%20");
			} else if (c > 127) {
				int fine = Character.isHighSurrogate(c) && i + 1 < url.length() ? i + 2 : i + 1;
				byte[] bytes = url.substring(i, fine).getBytes("UTF-8");
				for (byte b : bytes)
					sb.append(String.format("%%%02X", b & 0xFF));
				i = fine - 1;
			} else {
				sb.append(c);
			}
		}
		return sb.toString();
	}
}
