package it.alessio.Utility;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Environment;
import android.util.Base64;

import it.alessio.JSON.JSON;

import java.io.ByteArrayOutputStream;
import java.io.File;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.entity.StringEntity;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.util.EntityUtils;
import org.json.JSONObject;

public class HTTP {

	public static String urlBase = "http://api.example/service.svc"; 

	public static String sendGetRequest(String indirizzo) {
		// Only spaces are encoded, e.g. "/find?q=a b" becomes "/find?q=a%20b". indirizzo is
		// appended directly to urlBase, so it should start with "/".
		indirizzo = indirizzo.replace(" ", "%20");
		String url = urlBase + indirizzo;
		return JSON.getJSONstring(url);
	}

	/**
	 * Reads the two bitmaps from the external storage root, encodes each as PNG then Base64, and
	 * posts them as JSON to /uploadimage. Any exception, including a missing file, is printed and
	 * otherwise ignored.
	 */
	public static void sendPhotoToServer(String username) {
		try {
			String root = Environment.getExternalStorageDirectory().getAbsolutePath();
			Bitmap bmpBig = BitmapFactory.decodeFile(root + File.separator + "AppProv.bmp");
			Bitmap bmpSmall = BitmapFactory.decodeFile(root + File.separator + "AppProv_thumb.bmp");
			
			// convertiamo le immagini in PNG e poi in Base64
			ByteArrayOutputStream streamBig = new ByteArrayOutputStream();
			ByteArrayOutputStream streamSmall = new ByteArrayOutputStream();
			// PNG is lossless, so the quality value 100 has no effect.
			bmpBig.compress(Bitmap.CompressFormat.PNG, 100, streamBig);
			byte[] byteArrayBig = streamBig.toByteArray();
			bmpSmall.compress(Bitmap.CompressFormat.PNG, 100, streamSmall);
			byte[] byteArraySmall = streamSmall.toByteArray();
			String base64Big = Base64.encodeToString(byteArrayBig, Base64.DEFAULT);
			String base64Small = Base64.encodeToString(byteArraySmall, Base64.DEFAULT);
			
			// impacchettamento in json
			JSONObject json = new JSONObject();
			json.put("username", username);
			json.put("idRoom", 130);
			json.put("image", base64Big);
			json.put("thumb", base64Small);
			String j = json.toString();
			
			// invio della richiesta al server
			// creazione connessione
			HttpClient httpclient = new DefaultHttpClient();

			// setting destinazione
			HttpPost httppost = new HttpPost(urlBase + "/uploadimage");
			StringEntity se = new StringEntity(j);

			// settings dell'header
			httppost.setEntity(se);
			httppost.setHeader("Accept", "application/json");
			httppost.setHeader("Content-type", "application/json");

			// invio richiesta
			HttpResponse httpResponse = httpclient.execute(httppost);

			HttpEntity resEntity = httpResponse.getEntity();
			if (resEntity != null) {    
				String responseBody = EntityUtils.toString(resEntity);
				// The response is only printed. Callers get no result or status.
				System.out.println(responseBody);
			}

		} catch (Exception e) {
			e.printStackTrace();
		}
	}

}
