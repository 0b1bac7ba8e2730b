/*
 * Shows one treatment from the extras that Trattamenti passes in. The name goes into a TextView,
 * the image is loaded from its URL and scaled to a fixed width, and the description is wrapped in
 * HTML and shown in a transparent WebView in the app's text color.
 */
package it.weblink.pulsar123;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.webkit.WebView;
import android.widget.ImageView;
import android.widget.TextView;

import com.koushikdutta.urlimageviewhelper.UrlImageViewCallback;
import com.koushikdutta.urlimageviewhelper.UrlImageViewHelper;

import it.alessio.Utility.PublicProcedures;

// TRATTAMENTO
//------------------------------------------------------------------------------------------------

@SuppressLint("SetJavaScriptEnabled")
public class TrattamentoDettaglio extends Activity{
	Context ctx;
	
	String name;
	String description;
	String image;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.layout_trattamento_dettaglio);
		
		ctx = this;
		
		name = getIntent().getExtras().getString("name");
		description = getIntent().getExtras().getString("description");
		image = getIntent().getExtras().getString("image");
		
		impostaNome();
		impostaImmagine();
		impostaDescrizione();
	}
	
	private void impostaNome(){
		TextView txtName = (TextView)findViewById(R.id.TextViewTrattamentoDettaglioName);
		txtName.setText(name); 
	}
	
	private void impostaDescrizione(){
		// An empty description is replaced by a placeholder text.
		if(description.equals("")){
			description = "Nessuna informazione presente";
		}
		
		// getColor returns ARGB; masking with 0xFFFFFF drops the alpha before printing six hex
		// digits, e.g. 0xFF333333 becomes "#333333".
		String html = 
		"<html><body marginheight='0' marginwidth='0'><table border='0' width='90%' align='center'>" + 
		"<tr><td valing='top'><font face='Arial' size ='3' color='" 
		+ String.format("#%06X", getResources().getColor(R.color.app_text_color) & 0xFFFFFF)+
		"'>" + description +
		"</font></td></tr></table></body></html>";  
		String mime = "text/html";
		String encoding = "utf-8";
		
		WebView webView = (WebView)findViewById(R.id.webViewTrattamentoDettagliDescription);
		webView.getSettings().setJavaScriptEnabled(true);

		webView.loadDataWithBaseURL(null, html, mime, encoding, null);
		// A transparent background lets the activity background show through the text.
		webView.setBackgroundColor(0x00000000);
	}
	
	// IMG
	//------------------------------------------------------------------------------------------------
	private void impostaImmagine(){
		ImageView img = (ImageView) findViewById(R.id.imageViewTrattamentoDettagliImage);
		
		UrlImageViewHelper.setUrlDrawable(img, image, new UrlImageViewCallback() {
		    @Override
		    public void onLoaded(ImageView imageView, Drawable loadedDrawable, String url, boolean loadedFromCache) {
		    	 // The loaded drawable is redrawn into a bitmap at its intrinsic size before
		    	 // scaling.
		    	 Bitmap bitmap = Bitmap.createBitmap(loadedDrawable.getIntrinsicWidth(), 
						 loadedDrawable.getIntrinsicHeight(), Bitmap.Config.ARGB_8888); 
		    	 
		    	 Canvas canvas = new Canvas(bitmap);
		    	 loadedDrawable.setBounds(0, 0, canvas.getWidth(), canvas.getHeight());
		    	 loadedDrawable.draw(canvas);
		    	 
		    	 int w = PublicProcedures.PXtoDP(90, ctx);
		    	 // Height keeps the image's ratio; with an intrinsic 300x200 and w = 135, h = 200
		    	 // * 135 / 300 = 90. Multiplying before dividing keeps the integer result from
		    	 // truncating to 0.
		    	 int h = loadedDrawable.getIntrinsicHeight() * w / loadedDrawable.getIntrinsicWidth();
		    	 
		    	 Bitmap resizedBitmap = Bitmap.createScaledBitmap(bitmap, w, h, true);
		    	 
		    	 imageView.setImageBitmap(resizedBitmap); 
		    }   
		});
	}
	
	/**
	 * Back steps back inside NavigationBrands.
	 */
	public void onBackPressed(){
		NavigationBrands.group.back();
	}
}
