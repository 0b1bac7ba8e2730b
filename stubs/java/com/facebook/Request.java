// Stand-in for the Facebook Android SDK 3.x: graph requests. "me" answers with the session's
// signed-in user; a photo upload is logged and kept in fotoPubblicate (its parameters: "picture"
// the Bitmap, "message" the text) for tests to check. Callbacks run on the main thread.
package com.facebook;

import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;

import com.facebook.model.GraphUser;

import java.util.Collections;
import java.util.ArrayList;
import java.util.List;

public class Request {
	
	public static final List<Bundle> fotoPubblicate = Collections.synchronizedList(new ArrayList<Bundle>());
	
	public interface Callback {
		public void onCompleted(Response response);
	}
	
	public interface GraphUserCallback {
		public void onCompleted(GraphUser user, Response response);
	}
	
	private Session session;
	private Bundle parameters = new Bundle();
	private Callback callback;
	private GraphUserCallback userCallback;
	
	public static Request newMeRequest(Session session, GraphUserCallback callback) {
		Request request = new Request();
		request.session = session;
		request.userCallback = callback;
		return request;
	}
	
	public static Request newUploadPhotoRequest(Session session, Bitmap image, Callback callback) {
		Request request = new Request();
		request.session = session;
		request.callback = callback;
		request.parameters.putParcelable("picture", image);
		return request;
	}
	
	public Bundle getParameters() {
		return parameters;
	}
	
	public void executeAsync() {
		new Handler(Looper.getMainLooper()).post(new Runnable() {
			@Override
			public void run() {
				esegui();
			}
		});
	}
	
	private void esegui() {
		Response response = new Response();
		if (userCallback != null) {
			GraphUser user = null;
			if (session != null && session.isOpened() && session.utente != null) {
				user = new GraphUser(session.utente);
			}
			userCallback.onCompleted(user, response);
			return;
		}
		Bitmap foto = parameters.getParcelable("picture");
		System.out.println("Facebook: foto pubblicata " + foto.getWidth() + "x" + foto.getHeight()
				+ " con il testo: " + parameters.getString("message"));
		fotoPubblicate.add(parameters);
		if (callback != null) {
			callback.onCompleted(response);
		}
	}
	
}
