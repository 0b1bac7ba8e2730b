/*
 * Checks that a news item opened from the first tab can be shared on Facebook and on Twitter, with
 * each sign-in carried out by the test itself. The news image is deleted first and its download
 * awaited, so the shared picture is the file stored in this run. The Facebook login result is
 * passed back to the TabBar through its shadow. The Twitter sign-in is finished by fetching the
 * redirect the browser would follow. Both end with the post's text and image compared against the
 * news.
 */
package it.weblink.pulsar123;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ListActivity;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.ListView;
import com.facebook.LoginActivity;
import com.facebook.Request;
import com.facebook.Session;
import it.weblink.pulsar123.stub.ServiziStub;
import java.io.File;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.file.Files;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadow.api.Shadow;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class CondivisioneTest {
	@Test
	public void laNotiziaSiCondivideSuFacebookESuTwitter() throws Exception {
		File img = new File("/mnt/sdcard/ExampleVendor/ExampleApp/news/primavera.png");
		// Deleting the image makes the wait below mean that the app has downloaded it again for
		// this run.
		img.delete();
		TabBar tabBar = TestUtil.avviaApp();
		ListView lista = ((ListActivity) TestUtil.schermo(tabBar)).getListView();
		TestUtil.waitUntil("news image downloaded", () -> img.exists() && lista.getChildCount() > 0);
		lista.performItemClick(lista.getChildAt(0), 0, 0);
		Activity pagina = TestUtil.schermo(tabBar);
		assertTrue(pagina instanceof NewsVisualizzatore);

		// Facebook: the share popover, the sign-in, the photo post
		System.setProperty("facebook.user", "{\"id\":\"1\",\"first_name\":\"Mario\",\"last_name\":\"Rossi\"}");
		// With no active session the share has to go through login, and the cleared list lets the
		// wait count only this post.
		Session.setActiveSession(null);
		Request.fotoPubblicate.clear();
		pagina.findViewById(R.id.btnShareNews).performClick();
		pagina.findViewById(R.id.btnShareFacebook).performClick();
		// Choosing Facebook closes the share popover, so its button is no longer found.
		assertNull(pagina.findViewById(R.id.btnShareFacebook));
		ShadowActivity tab = Shadow.extract(tabBar);
		// The test carries out the login round trip itself: it takes the intent the tab started
		// for a result, creates LoginActivity with it, and hands that activity's result code and
		// intent back to the tab.
		ShadowActivity.IntentForResult login = tab.getNextStartedActivityForResult();
		Activity fb = Robolectric.buildActivity(LoginActivity.class, login.intent).create().get();
		tab.receiveResult(login.intent, shadowOf(fb).getResultCode(), shadowOf(fb).getResultIntent());
		TestUtil.waitUntil("the photo post", () -> Request.fotoPubblicate.size() == 1);
		assertEquals("Arriva la collezione primavera: tagli leggeri e colori luminosi per la nuova stagione.", Request.fotoPubblicate.get(0).getString("message"));
		assertTrue(BitmapFactory.decodeFile(img.getPath()).sameAs((Bitmap) Request.fotoPubblicate.get(0).getParcelable("picture")));

		// Twitter: sign-in in the dialog's WebView (the test is the browser), prompt with the title, tweet with the image
		pagina.findViewById(R.id.btnShareNews).performClick();
		pagina.findViewById(R.id.btnShareTwitter).performClick();
		TestUtil.waitUntil("the Twitter sign-in", () -> ShadowDialog.getLatestDialog() != null && ((ViewGroup) ShadowDialog.getLatestDialog().findViewById(android.R.id.content)).getChildAt(0) instanceof WebView);
		WebView web = (WebView) ((ViewGroup) ShadowDialog.getLatestDialog().findViewById(android.R.id.content)).getChildAt(0);
		// Fetches the sign-in URL with redirects off, so the Location header holds the address the
		// browser would be sent to; the WebView's client must claim it by returning true from
		// shouldOverrideUrlLoading.
		HttpURLConnection browser = (HttpURLConnection) new URL(shadowOf(web).getLastLoadedUrl()).openConnection();
		browser.setInstanceFollowRedirects(false);
		assertTrue(shadowOf(web).getWebViewClient().shouldOverrideUrlLoading(web, browser.getHeaderField("Location")));
		TestUtil.waitUntil("the Twitter prompt", () -> ShadowDialog.getLatestDialog() instanceof AlertDialog);
		AlertDialog prompt = (AlertDialog) ShadowDialog.getLatestDialog();
		// The prompt's EditText starts out holding the news title, which becomes the tweet text
		// unchanged.
		assertEquals("Nuova collezione primavera", ((EditText) shadowOf(prompt).getView()).getText().toString());
		prompt.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		TestUtil.waitUntil("the tweet", () -> ServiziStub.tweet().length() == 1);
		JSONObject tweet = ServiziStub.tweet().getJSONObject(0);
		assertEquals("Nuova collezione primavera", tweet.getString("text"));
		// The uploaded media bytes must equal the stored image file byte for byte.
		assertArrayEquals(Files.readAllBytes(img.toPath()), ServiziStub.caricato(tweet.getString("media")));
	}
}
