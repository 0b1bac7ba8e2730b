/*
 * Runs an in-app browser for the URL in the "link" extra, with refresh, back and forward buttons.
 * After each page load the back and forward buttons are enabled to match the WebView history, and
 * the loading dialog is dismissed. The Back key returns within the navigation group named by the
 * "daDove" extra.
 */
package it.weblink.pulsar123;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.ProgressDialog;
import android.os.Bundle;
import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageButton;

public class WebBrowser extends Activity{
	WebView webView;
	ProgressDialog progressDialog;
	String daDove;
	
	ImageButton btnRefresh;
	ImageButton btnBack;
	ImageButton btnForward;
	
	@SuppressLint("SetJavaScriptEnabled") @Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.layout_web_browser);
		
		// The dialog is shown on the parent, since this activity runs embedded in a group.
		progressDialog = ProgressDialog.show(getParent(), null, getString(R.string.loading), true, true);
		
		String link = getIntent().getStringExtra("link");
		daDove = getIntent().getStringExtra("daDove");
		
		btnRefresh = (ImageButton)findViewById(R.id.btnRefreshWeb);
		btnBack = (ImageButton)findViewById(R.id.btnBackWeb);
		btnForward = (ImageButton)findViewById(R.id.btnForwardWeb);
				
		// The listeners use webView, which is only assigned further down; this works because no
		// click can arrive before onCreate has finished.
		btnRefresh.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				webView.reload();
			}
		});
		
		btnBack.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				if(webView.canGoBack()){
					webView.goBack();
				}
			}
		});
		
		btnForward.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				if(webView.canGoForward()){
					webView.goForward();
				}
			}
		});
				
		webView = (WebView) findViewById(R.id.webViewWebBrowser);
	    webView.setWebViewClient(new WebViewClient() {
	        @Override
	        public void onPageFinished(WebView view, String url) {
	        	// Runs after every page load, so later calls dismiss a dialog that is already
	        	// closed.
	        	progressDialog.dismiss();
	        	
	        	if(webView.canGoBack()){
					btnBack.setEnabled(true);
				}
				else{
					btnBack.setEnabled(false);
				}
				
				if(webView.canGoForward()){
					btnForward.setEnabled(true);
				}
				else{
					btnForward.setEnabled(false);
				}
	        }
	    });
	    
	    webView.getSettings().setJavaScriptEnabled(true); // enable javascript
	    
	    webView.getSettings().setBuiltInZoomControls(true);
	    webView.getSettings().setSupportZoom(true);
	    
	    // A wide viewport with overview mode lays the page out at its own width and zooms it out
	    // to fit the screen.
	    webView.getSettings().setUseWideViewPort(true);
	    webView.getSettings().setLoadWithOverviewMode(true);
	    
	    webView.loadUrl(link);
	}

	public void onBackPressed(){
		// daDove picks the group to step back in; a value other than "More", "Market" or "Brands"
		// makes Back do nothing.
		if(daDove.equals("More")){
			NavigationMore.group.back();
		}
		
		if(daDove.equals("Market")){
			NavigationMarket.group.back();
		}
		
		if(daDove.equals("Brands")){
			NavigationBrands.group.back();
		}
	}
}
