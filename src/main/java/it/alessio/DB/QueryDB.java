/*
 * Gives the app its data access over one writable connection opened through DB. The credential
 * getters read the single utente row with id 1. The json table caches server text under the keys
 * news, shop, brands and coupon, and each key has a save method that updates or inserts and a get
 * method that parses. The coupon table holds IDs queued for deletion until
 * svuotaListaCouponDaCancellare clears it. close() ends the shared connection, so it comes after
 * the last call.
 */
package it.alessio.DB;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class QueryDB {
	
	SQLiteDatabase db;
	
	public QueryDB (Context ctx) {
		// getWritableDatabase runs DB.onCreate or onUpgrade the first time the file is opened or
		// when its stored version is behind.
		db = new DB(ctx).getWritableDatabase();
	}
	
	/**
	 * Ti dice se l'utente non è registrato
	 */
	public boolean seNonRegistrato() {
		Cursor c = db.query("utente",
				new String[] {"username", "password"}, 
				"id_utente=1", 
				null, 
				null, 
				null, 
				null);
		// The read relies on the id 1 row that DB.onCreate inserts, so the cursor holds at least
		// that row.
		c.moveToFirst();
		String username = c.getString(0);
		String password = c.getString(1);
		c.close();
		// True only while both columns still hold the blank values seeded by DB.onCreate.
		if (username.equals("") && password.equals(""))
			return true;
		else
			return false;
	}
	
	/**
	 * Ti restituisce il nick salvato nel DB
	 */
	public String nickDaDB() {
		Cursor c = db.query("utente",
				new String[] {"username"}, 
				"id_utente=1", 
				null, 
				null, 
				null, 
				null);
		c.moveToFirst();
		String valore = c.getString(0);
		c.close();
		return valore;
	}
	
	/**
	 * Ti restituisce la password salvata nel DB
	 */
	public String passwordDaDB() {
		Cursor c = db.query("utente",
				new String[] {"password"}, 
				"id_utente=1", 
				null, 
				null, 
				null, 
				null);
		c.moveToFirst();
		String valore = c.getString(0);
		c.close();
		return valore;
	}
	
	/**
	 * chiude il database
	 */
	public void close() {
		db.close();
	}
	
	/**
	 * Salva il JSON del getNews nel DB
	 */
	public void salvaNewsNelDB(String json) {
		Cursor c = db.query(false, "json",
				new String[] {"value"}, 
				"key = 'news'", 
				null, 
				null, 
				null,
				null, 
				null);
		// Doubling single quotes keeps the text inside the SQL literal, so it's becomes it''s.
		json = json.replaceAll("'", "''");
		String query;
		// When exactly one news row exists it is updated; any other count, including none, inserts
		// a new row.
		if (c.getCount() == 1)
			query = "UPDATE json SET value = '" + json + "' WHERE key = 'news'";
		else
			query = "INSERT INTO json (key, value) VALUES ('news', '" + json + "')";
		c.close();
		db.execSQL(query);
	}
	
	public JSONArray getNewsDalDB() {
		Cursor c = db.query(false, "json",
				new String[] {"value"}, 
				"key = 'news'", 
				null, 
				null, 
				null,
				null, 
				null);
		c.moveToFirst();
		JSONArray j = null;
		// With one row the text is parsed, and a parse failure leaves j null. With any other count
		// an empty array comes back, so callers can get null, empty or parsed data.
		if (c.getCount() == 1) {    
			try {
	            j = new JSONArray(c.getString(0));
	        } catch (JSONException e) { }
		}    
		else    
			j =  new JSONArray();
		c.close();
		return j;
	}
	
	public void salvaShopNelDB(String json) {
		Cursor c = db.query(false, "json",
				new String[] {"value"}, 
				"key = 'shop'", 
				null, 
				null, 
				null,
				null, 
				null);
		// Uses the same escape-then-update-or-insert steps as salvaNewsNelDB, under the key shop.
		json = json.replaceAll("'", "''");
		String query;
		if (c.getCount() == 1)
			query = "UPDATE json SET value = '" + json + "' WHERE key = 'shop'";
		else
			query = "INSERT INTO json (key, value) VALUES ('shop', '" + json + "')";
		c.close();
		db.execSQL(query);
	}
	
	public JSONObject getShopDalDB() {
		Cursor c = db.query(false, "json",
				new String[] {"value"}, 
				"key = 'shop'", 
				null, 
				null, 
				null,
				null, 
				null);
		c.moveToFirst();
		JSONObject j = null;
		// As in getNewsDalDB, this gives null on unparsable text and an empty object when there is
		// not exactly one row.
		if (c.getCount() == 1) {    
			try {
	            j = new JSONObject(c.getString(0));
	        } catch (JSONException e) { }
		}    
		else    
			j =  new JSONObject();
		c.close();
		return j;
	}
	
	public void salvaMarchiNelDB(String json) {
		Cursor c = db.query(false, "json",
				new String[] {"value"}, 
				"key = 'brands'", 
				null, 
				null, 
				null,
				null, 
				null);
		json = json.replaceAll("'", "''");
		String query;
		if (c.getCount() == 1)
			query = "UPDATE json SET value = '" + json + "' WHERE key = 'brands'";
		else
			query = "INSERT INTO json (key, value) VALUES ('brands', '" + json + "')";
		c.close();
		db.execSQL(query);
	}
	
	public JSONArray getMarchiDalDB() {
		Cursor c = db.query(false, "json",
				new String[] {"value"}, 
				"key = 'brands'", 
				null, 
				null, 
				null,
				null, 
				null);
		c.moveToFirst();
		JSONArray j = null;
		if (c.getCount() == 1) {    
			try {
	            j = new JSONArray(c.getString(0));
	        } catch (JSONException e) { }
		}    
		else    
			j =  new JSONArray();
		c.close();
		return j;
	}
	
	public void salvaCouponNelDB(String json) {
		Cursor c = db.query(false, "json",
				new String[] {"value"}, 
				"key = 'coupon'", 
				null, 
				null, 
				null,
				null, 
				null);
		json = json.replaceAll("'", "''");
		String query;
		if (c.getCount() == 1)
			query = "UPDATE json SET value = '" + json + "' WHERE key = 'coupon'";
		else
			query = "INSERT INTO json (key, value) VALUES ('coupon', '" + json + "')";
		c.close();
		db.execSQL(query);
	}
	
	public JSONArray getCouponDalDB() {
		Cursor c = db.query(false, "json",
				new String[] {"value"}, 
				"key = 'coupon'", 
				null, 
				null, 
				null,
				null, 
				null);
		c.moveToFirst();
		JSONArray j = null;
		if (c.getCount() == 1) {    
			try {
	            j = new JSONArray(c.getString(0));
	        } catch (JSONException e) { }
		}    
		else    
			j =  new JSONArray();
		c.close();
		return j;
	}
	
	public void inserisciCouponDaCancellare(int ID) {
		// Each call adds a row with eliminato 0, so an ID queued twice comes back twice from
		// getListaCouponDaCancellare.
		db.execSQL("INSERT INTO coupon (ID, eliminato) VALUES (" +
				ID + ", 0)");
	}
	
	public int[] getListaCouponDaCancellare() {
		Cursor c = db.query(false, "coupon",
				new String[] {"ID"}, 
				"eliminato = 0", 
				null, 
				null, 
				null,
				null, 
				null);
		c.moveToFirst();
		// The array is sized to the row count, and the do-while runs only when that count is above
		// zero. For example, three queued IDs fill res[0] to res[2] in cursor order.
		int[] res = new int[c.getCount()];
		if (c.getCount() > 0) {
			int i = 0;
			do {
				res[i++] = c.getInt(0);
			} while(c.moveToNext());
		}
		c.close();
		return res;
	}
	
	public void svuotaListaCouponDaCancellare() {
		// Empties the whole table, whatever the eliminato value.
		db.execSQL("DELETE FROM coupon");
	}
}
