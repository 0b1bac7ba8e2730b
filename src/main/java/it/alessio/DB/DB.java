/*
 * Defines the app's local SQLite database through SQLiteOpenHelper at version 2. A fresh install
 * gets the utente, chat, json and coupon tables and one seeded user row from onCreate. An install
 * still at version 1 gets only json and coupon from onUpgrade. QueryDB opens the database through
 * this helper.
 */
package it.alessio.DB;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

public class DB extends SQLiteOpenHelper {

	private static final String DATABASE_NAME = "shop_app_db";
	private static final int DATABASE_VER = 2;
	
	public DB(Context context) {
		super(context, DATABASE_NAME, null, DATABASE_VER);
	}
	
	/**
	 * Creazione delle tabelle del database
	 */
	@Override
	public void onCreate(SQLiteDatabase db) {
		String nova_tabella = "CREATE TABLE utente (id_utente integer, username varchar(50), password varchar(50));";
		db.execSQL(nova_tabella);
		// Seeds row id_utente=1, the row that every credential read in QueryDB selects.
		nova_tabella = "INSERT INTO utente (id_utente, username, password) values(1, '', '');";
		db.execSQL(nova_tabella);
		nova_tabella = 	"CREATE TABLE chat (mittente VARCHAR, destinatario VARCHAR, quando DATETIME DEFAULT CURRENT_TIMESTAMP, testo TEXT, se_letto INTEGER DEFAULT 0, status INTEGER, codice NCHAR(30));";
		db.execSQL(nova_tabella);
		nova_tabella = 	"CREATE TABLE json (key TEXT, value TEXT);";
		db.execSQL(nova_tabella);
		nova_tabella = 	"CREATE TABLE coupon (ID integer, eliminato integer);";
		db.execSQL(nova_tabella);
	}
	
	@Override
	public void onUpgrade(SQLiteDatabase db, int vecchia_vers, int nova_vers) {
		if (nova_vers <= 2) {
			String nova_tabella = 	"CREATE TABLE json (key TEXT, value TEXT);";
			db.execSQL(nova_tabella);
			nova_tabella = 	"CREATE TABLE coupon (ID integer, eliminato integer);";
			db.execSQL(nova_tabella);
		}
	}
	
	/**
	 * Left empty so that opening with a version below the stored one keeps the data instead of
	 * throwing, as the base class does.
	 */
	@Override
	public void onDowngrade(SQLiteDatabase db, int vecchia_vers, int nova_vers) { }
	
}
