/*
 * Runs Twitter's OAuth login and posts tweets through twitter4j. login fetches a request token on
 * a worker thread, then shows the authorization page in a WebView dialog on the UI thread. When
 * that page redirects to CALLBACK_URL, completaLogin trades the verifier for an access token on
 * another thread and reports through TwitterCallbacks. The static twitter and requestToken fields
 * carry state between these steps. Because pubblica posts with that same client, login has to
 * complete before shareWithPrompt is used.
 */
package it.alessio.social;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.net.Uri;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.EditText;
import android.widget.Toast;

import java.io.File;

import twitter4j.StatusUpdate;
import twitter4j.Twitter;
import twitter4j.TwitterFactory;
import twitter4j.auth.AccessToken;
import twitter4j.auth.RequestToken;
import twitter4j.conf.ConfigurationBuilder;

public class TwitterSDK {
	
	private static final String CONSUMER_KEY = "CONSUMER_KEY_APP";
	private static final String CONSUMER_SECRET = "CONSUMER_SECRET_APP";
	public static final String CALLBACK_URL = "pulsar123://twitter";
	private static final String URL_BASE = "http://api.twitter.com/";
	
	/**
	 * Shared by the login steps and by posting. Each login call replaces both fields, dropping the
	 * earlier client and token.
	 */
	private static Twitter twitter;
	private static RequestToken requestToken;
	
	/**
	 * Builds a fresh client with the app's consumer credentials. Its REST and OAuth endpoints all
	 * sit under URL_BASE, with REST at path 1.1.
	 */
	private static Twitter creaTwitter() {
		ConfigurationBuilder cb = new ConfigurationBuilder();
		cb.setOAuthConsumerKey(CONSUMER_KEY);
		cb.setOAuthConsumerSecret(CONSUMER_SECRET);
		cb.setRestBaseURL(URL_BASE + "1.1/");
		cb.setOAuthRequestTokenURL(URL_BASE + "oauth/request_token");
		cb.setOAuthAccessTokenURL(URL_BASE + "oauth/access_token");
		return new TwitterFactory(cb.build()).getInstance();
	}
	
	//----------------------------------------------------------------------------
	//Login OAuth: la pagina di autorizzazione si apre in una WebView in un dialog;
	//il redirect a CALLBACK_URL porta l'oauth_verifier e chiude il dialog.
	//activityClass non serve: il redirect non esce dalla WebView.
	//----------------------------------------------------------------------------
	public static void login(Context ctx, final TwitterCallbacks cb, Class<?> activityClass) {
		Activity a = (Activity) ctx;
		// Climbs to the topmost parent activity; that activity hosts the dialog and receives the
		// UI-thread post.
		while (a.getParent() != null) {
			a = a.getParent();
		}
		final Activity activity = a;
		
		Thread th = new Thread() {
			public void run() {
				try {
					twitter = creaTwitter();
					// This is a network call, hence the worker thread. The callback address is
					// sent so the authorization page redirects there when it finishes.
					requestToken = twitter.getOAuthRequestToken(CALLBACK_URL);
					activity.runOnUiThread(new Runnable() {
						public void run() {
							//RequestToken.getAuthorizationURL() non usa la configurazione: l'URL si compone qui
							mostraAutorizzazione(activity, cb, URL_BASE + "oauth/authorize?oauth_token=" + requestToken.getToken());
						}
					});
				} catch (Exception e) {
					e.printStackTrace();
					cb.TwitterLoginResult(false);
				}
			}
		};
		th.start();
	}
	
	private static void mostraAutorizzazione(Activity activity, final TwitterCallbacks cb, String url) {
		final Dialog dialog = new Dialog(activity);
		dialog.setTitle("Twitter");
		
		WebView webView = new WebView(activity);
		webView.setWebViewClient(new WebViewClient() {
			@Override
			public boolean shouldOverrideUrlLoading(WebView view, String url) {
				// Catches the redirect before the WebView tries to load the callback scheme; any
				// other URL loads normally inside the dialog.
				if (url.startsWith(CALLBACK_URL)) {
					dialog.dismiss();
					// A redirect without oauth_verifier yields null, which completaLogin turns
					// into a failed login.
					completaLogin(cb, Uri.parse(url).getQueryParameter("oauth_verifier"));
					return true;
				}
				return false;
			}
		});
		dialog.setContentView(webView);
		// Backing out of the dialog counts as a failed login. The dismiss() on the redirect path
		// does not fire this listener.
		dialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
			public void onCancel(DialogInterface d) {
				cb.TwitterLoginResult(false);
			}
		});
		webView.loadUrl(url);
		dialog.show();
	}
	
	private static void completaLogin(final TwitterCallbacks cb, final String verifier) {
		Thread th = new Thread() {
			public void run() {
				try {
					if (verifier == null) {
						throw new Exception("Autorizzazione negata");
					}
					// Exchanges the stored request token plus the verifier for an access token,
					// then installs it on the shared client so later calls, including posting, are
					// authorized.
					AccessToken accessToken = twitter.getOAuthAccessToken(requestToken, verifier);
					twitter.setOAuthAccessToken(accessToken);
					// The profile is fetched and delivered before the success flag; both callbacks
					// run on this worker thread.
					cb.TwitterGetUserInfo(twitter.verifyCredentials());
					cb.TwitterLoginResult(true);
				} catch (Exception e) {
					e.printStackTrace();
					cb.TwitterLoginResult(false);
				}
			}
		};
		th.start();
	}
	
	//----------------------------------------------------------------------------
	//Chiede conferma del testo e pubblica il tweet con l'immagine
	//----------------------------------------------------------------------------
	public static void shareWithPrompt(final Activity activity, String text, final String imagePath) {
		// The editable field starts with the proposed text. Only what it holds when OK is pressed
		// gets posted, and Annulla does nothing.
		final EditText editText = new EditText(activity);
		editText.setText(text);
		
		new AlertDialog.Builder(activity)
			.setTitle("Twitter")
			.setView(editText)
			.setPositiveButton("OK", new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog, int which) {
					pubblica(activity, editText.getText().toString(), imagePath);
				}
			})
			.setNegativeButton("Annulla", null)
			.show();
	}
	
	private static void pubblica(final Activity activity, final String testo, final String imagePath) {
		Thread th = new Thread() {
			public void run() {
				String messaggio;
				try {
					StatusUpdate status = new StatusUpdate(testo);
					File immagine = new File(imagePath);
					// If the image file is missing, the text is still posted on its own.
					if (immagine.exists()) {
						status.setMedia(immagine);
					}
					twitter.updateStatus(status);
					messaggio = "Tweet pubblicato";
				} catch (Exception e) {
					e.printStackTrace();
					messaggio = "Impossibile pubblicare il tweet";
				}
				final String m = messaggio;
				// The outcome text is copied to a final local so the UI-thread runnable can show
				// it as a toast.
				activity.runOnUiThread(new Runnable() {
					public void run() {
						Toast.makeText(activity, m, Toast.LENGTH_SHORT).show();
					}
				});
			}
		};
		th.start();
	}
	
}
