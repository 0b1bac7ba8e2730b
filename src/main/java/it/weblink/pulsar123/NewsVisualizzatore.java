/*
 * Shows one news item, opened from the News list, as an HTML page in a WebView, and offers ways to
 * share it. onCreate reads the image path, text and title from the intent extras. It builds a page
 * with the image sized to the screen width and the text below it, then loads that page; the
 * loading dialog closes when the page finishes. The share button opens a popover. Its Facebook
 * button posts the plain text with a local copy of the image. Its Twitter button logs in through
 * TwitterSDK, and a successful login opens a share prompt on the TabBar.
 */
package it.weblink.pulsar123;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.graphics.Point;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.Display;
import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageButton;
import android.widget.RelativeLayout;

import com.daniel.lupianez.casares.PopoverView;

import it.alessio.Utility.PublicProcedures;
import it.alessio.social.Facebook;
import it.alessio.social.TwitterCallbacks;
import it.alessio.social.TwitterSDK;

import twitter4j.User;

public class NewsVisualizzatore extends Activity implements TwitterCallbacks {
	private String immagine;
	private String testo;
	private String titolo;
	private WebView webView;
	private ProgressDialog progressDialog;
	private TabBar tabBar;
	/**
	 * Holds this activity as TwitterCallbacks so the anonymous click listener can pass it, where
	 * this would mean the listener.
	 */
	private TwitterCallbacks tc;
	private PopoverView popoverView = null;
	private Context ctx;
	private ImageButton btnShareNews;
	
	@SuppressLint("SetJavaScriptEnabled")
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.layout_news_visualizzatore);
		ctx = this;
		
		this.progressDialog = ProgressDialog.show(this.getParent(), null, this.getString(R.string.loading), true, true);
		
		tc = this;
		// The TabBar is two parents up, above the NavigationNews group that hosts this activity.
		tabBar = ((TabBar)this.getParent().getParent());
		btnShareNews = (ImageButton) findViewById(R.id.btnShareNews);
		btnShareNews.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {	
				showSharePopover();
			}
		});
		
		webView = (WebView) findViewById(R.id.webViewWebBrowser);
		webView.setWebViewClient(new WebViewClient() {
		    public void onPageFinished(WebView view, String url) {
		    	// Closes the dialog opened above once the generated page has loaded.
		    	progressDialog.dismiss();
		    }
		});
		webView.getSettings().setJavaScriptEnabled(true);
		  	
		immagine = this.getIntent().getStringExtra("immagine");
		testo = this.getIntent().getStringExtra("testo");
		titolo = this.getIntent().getStringExtra("titolo");
		
		Display display = getWindowManager().getDefaultDisplay();
		DisplayMetrics outMetrics = new DisplayMetrics();
		display.getMetrics(outMetrics);
		float density  = getResources().getDisplayMetrics().density;
		float dpWidth  = outMetrics.widthPixels / density;
		// The height stays in dp, like dpWidth, which is used as the width; example: 360 dp wide
		// gives an image 360 by 240.
		float altezza = (400 * dpWidth)/600;	
		
		String imgHtml = 
				"<html>" + 
				"<body marginheight='0' marginwidth='0'>" + 
					"<img src='" + immagine + "' height='" + altezza + "' width='" + dpWidth + "'>" + 
					"<br><br>" + 
					"<table border='0' width='90%' align='center'>" + 
						"<tr>" + 
							"<td valing='top'>" + testo + "</td>" +
						"</tr>" +
					"</table>" +
				"</body>" + 
				"</html>";
		
		String mime = "text/html";
		String encoding = "utf-8";
		
		// Runs after imgHtml is built, so the page keeps the HTML text, while the Facebook share
		// later sends the stripped and trimmed text.
		testo = PublicProcedures.removeHTMLfromString(testo).trim();
		
		// Relative paths in the page, such as the image source, resolve against this base URL.
		webView.loadDataWithBaseURL("http://news-service.example", imgHtml, mime, encoding, null);
	}

	private void showSharePopover() {
		RelativeLayout l = (RelativeLayout) findViewById(R.id.layoutNewsVisualizzatore);
		popoverView = new PopoverView(ctx, R.layout.layout_share);
		popoverView.setContentSizeForViewInPopover(new Point(PublicProcedures.PXtoDP(160, ctx), PublicProcedures.PXtoDP(90, ctx)));
		popoverView.showPopoverFromRectInViewGroup(l, PopoverView.getFrameForView(btnShareNews), 1, true);
	
		// Each tap of the share button builds a new popover and attaches fresh listeners to these
		// buttons.
		ImageButton facebook = (ImageButton) findViewById(R.id.btnShareFacebook);
		facebook.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {	
				// The image is read from local storage, with the stored image path appended to a
				// fixed directory.
				Facebook.pubblicaFoto(getParent().getParent(), testo, "/mnt/sdcard/ExampleVendor/ExampleApp" + immagine);
				popoverView.dissmissPopover(true);
			}
		});
		
		ImageButton twitter = (ImageButton) findViewById(R.id.btnShareTwitter);
		twitter.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {	
				// The result comes back through TwitterLoginResult on this activity, passed in as
				// tc.
				TwitterSDK.login(ctx, tc, TabBar.class);
				popoverView.dissmissPopover(true);
			}
		});
	}
	
	@Override
	public void onBackPressed() {
		NavigationNews.group.back();
	}

	@Override
	public void TwitterLoginResult(boolean result) {
		// A failed login does nothing; on success, the prompt is posted to the UI thread.
		if (result) {
			runOnUiThread(mShowTwitterPrompt);
		}
	}
	
	Runnable mShowTwitterPrompt = new Runnable() {
        public void run() {
        	TwitterSDK.shareWithPrompt(tabBar, titolo, "/mnt/sdcard/ExampleVendor/ExampleApp" + immagine);
        }
    };
	
	@Override
	public void TwitterGetUserInfo(User user) {
	}
	
}
