/*
 * Uses the Facebook SDK session for two jobs: fetching the current user's profile and uploading a
 * photo with a caption. Each entry point reuses the active session if it is open, or opens one
 * with login UI. Either way it then hands off to a private helper that runs an asynchronous Graph
 * request. Failures while fetching the user reach listeners through a local broadcast rather than
 * the callbacks. The photo path reports only to standard output.
 */
package it.alessio.social;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.support.v4.content.LocalBroadcastManager;

import com.facebook.Request;
import com.facebook.Response;
import com.facebook.Session;
import com.facebook.SessionState;
import com.facebook.model.GraphUser;

public class Facebook {
	
	//----------------------------------------------------------------------------
	//Apre la sessione (login se serve) e passa l'utente alle callbacks.
	//L'activity deve essere quella che riceve onActivityResult (TabBar).
	//----------------------------------------------------------------------------
	public static void getUserInformations(final Activity activity, final FacebookCallbacks cb) {
		Session session = Session.getActiveSession();
		
		if (session != null && session.isOpened()) {
			richiediUtente(activity, session, cb);
		}
		else {
			Session.openActiveSession(activity, true, new Session.StatusCallback() {
				@Override
				public void call(Session session, SessionState state, Exception exception) {
					// Only an opened session goes on to the request. A state that is not open
					// sends the login-error broadcast only when it carries an exception.
					if (session.isOpened()) {
						richiediUtente(activity, session, cb);
					}
					else if (exception != null) {
						erroreLogin(activity);
					}
				}
			});
		}
	}
	
	private static void richiediUtente(final Context ctx, Session session, final FacebookCallbacks cb) {
		// The Graph "me" request runs asynchronously. Its callback either delivers the user or,
		// when no user comes back, sends the same login-error broadcast.
		Request.newMeRequest(session, new Request.GraphUserCallback() {
			@Override
			public void onCompleted(GraphUser user, Response response) {
				if (user != null) {
					cb.FBReceiveUserInformations(user);
				}
				else {
					erroreLogin(ctx);
				}
			}
		}).executeAsync();
	}
	
	private static void erroreLogin(Context ctx) {
		// Listeners registered for this action string through LocalBroadcastManager learn of the
		// failure; the intent carries no extras.
		Intent intent = new Intent("errore-login-facebook");
		LocalBroadcastManager.getInstance(ctx).sendBroadcast(intent);
	}
	
	//----------------------------------------------------------------------------
	//Pubblica sulla bacheca l'immagine del file imagePath con il testo
	//----------------------------------------------------------------------------
	public static void pubblicaFoto(Activity activity, final String text, final String imagePath) {
		Session session = Session.getActiveSession();
		
		if (session != null && session.isOpened()) {
			inviaFoto(session, text, imagePath);
		}
		else {
			Session.openActiveSession(activity, true, new Session.StatusCallback() {
				@Override
				public void call(Session session, SessionState state, Exception exception) {
					if (session.isOpened()) {
						inviaFoto(session, text, imagePath);
					}
				}
			});
		}
	}
	
	private static void inviaFoto(Session session, String text, String imagePath) {
		// The file is decoded into a full Bitmap before upload. A missing or unreadable file stops
		// here with a printed message, and no request is sent.
		Bitmap immagine = BitmapFactory.decodeFile(imagePath);
		if (immagine == null) {
			System.out.println("Facebook: immagine non trovata " + imagePath);
			return;
		}
		
		Request request = Request.newUploadPhotoRequest(session, immagine, new Request.Callback() {
			@Override
			public void onCompleted(Response response) {
				System.out.println("Facebook: foto pubblicata");
			}
		});
		// The caption is added as the request's message parameter after the request is built and
		// before it runs.
		request.getParameters().putString("message", text);
		request.executeAsync();
	}
	
}
