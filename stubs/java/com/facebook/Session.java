// Stand-in for the Facebook Android SDK 3.x: the sign-in session. Opening it starts LoginActivity
// for result (request code DEFAULT_AUTHORIZE_ACTIVITY_CODE); the activity's onActivityResult hands
// the answer back through onActivityResult, which opens the session with the signed-in user. An
// opened session stays active (later calls skip the login) until setActiveSession(null).
package com.facebook;

import android.app.Activity;
import android.content.Intent;

import org.json.JSONObject;

public class Session {
	
	public static final int DEFAULT_AUTHORIZE_ACTIVITY_CODE = 0xface;
	
	public interface StatusCallback {
		public void call(Session session, SessionState state, Exception exception);
	}
	
	private static Session sessioneAttiva;
	
	private StatusCallback callback;
	private SessionState stato;
	JSONObject utente;
	
	public static Session getActiveSession() {
		return sessioneAttiva;
	}
	
	//Con null si esce (un test torna cosi' al login)
	public static void setActiveSession(Session session) {
		sessioneAttiva = session;
	}
	
	public static Session openActiveSession(Activity activity, boolean allowLoginUI, StatusCallback callback) {
		Session session = new Session();
		session.callback = callback;
		sessioneAttiva = session;
		activity.startActivityForResult(new Intent(activity, LoginActivity.class), DEFAULT_AUTHORIZE_ACTIVITY_CODE);
		return session;
	}
	
	public boolean isOpened() {
		return stato == SessionState.OPENED;
	}
	
	public boolean onActivityResult(Activity activity, int requestCode, int resultCode, Intent data) {
		if (requestCode != DEFAULT_AUTHORIZE_ACTIVITY_CODE) {
			return false;
		}
		Exception errore = null;
		try {
			if (resultCode != Activity.RESULT_OK || data == null) {
				throw new Exception("Login annullato");
			}
			utente = new JSONObject(data.getStringExtra(LoginActivity.EXTRA_UTENTE));
			stato = SessionState.OPENED;
		} catch (Exception e) {
			stato = SessionState.CLOSED_LOGIN_FAILED;
			errore = e;
		}
		if (callback != null) {
			callback.call(this, stato, errore);
		}
		return true;
	}
	
}
