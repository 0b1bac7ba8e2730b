// Stand-in for the Facebook Android SDK 3.x: the sign-in screen. It answers at once: RESULT_OK with
// the signed-in user when the System property "facebook.user" holds one (a JSON object such as
// {"id":"1","email":"mario@example.it","first_name":"Mario","last_name":"Rossi","gender":"male",
// "birthday":"03/15/1980"}), RESULT_CANCELED when none is set.
package com.facebook;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

public class LoginActivity extends Activity {
	
	public static final String EXTRA_UTENTE = "com.facebook.utente";
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		String utente = System.getProperty("facebook.user");
		if (utente != null && !utente.trim().equals("")) {
			setResult(RESULT_OK, new Intent().putExtra(EXTRA_UTENTE, utente));
		}
		else {
			setResult(RESULT_CANCELED);
		}
		finish();
	}
	
}
