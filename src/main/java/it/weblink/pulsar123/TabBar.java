/*
 * Runs the app's main screen as five tabs, each hosting its own activity, and keeps the chosen
 * tab's background highlighted. On each resume it broadcasts refresh requests to the News, Market
 * and Brands screens, unless the shared flag in PublicValues asks to skip one round. It also
 * drives the profile photo flow through onActivityResult: a camera or gallery image is placed in
 * AppProv.bmp in external storage, sent to CropImage, and the cropped result is shrunk into
 * AppProv_thumb.bmp. A background thread then calls HTTP.sendPhotoToServer with the username
 * stored in the local database, broadcasts "refresh-profile" and deletes both temporary files.
 * Facebook login results are forwarded to the active Session or reported as an error broadcast.
 */
package it.weblink.pulsar123;

import android.app.TabActivity;
import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.support.v4.content.LocalBroadcastManager;
import android.widget.TabHost;

import com.facebook.Session;

import eu.janmuller.android.simplecropimage.CropImage;

import it.alessio.DB.DB;
import it.alessio.Utility.HTTP;
import it.alessio.Utility.PublicValues;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;

public class TabBar extends TabActivity{
	/**
	 * Request codes tell results apart in onActivityResult; CROP_FROM_CAMERA is used for crops
	 * that start from both the camera and the gallery.
	 */
	private static final int CAMERA_REQUEST = 1888; 
	private static final int CROP_FROM_CAMERA = 2000;
	private static final int PICK_IMAGE = 1900;
	
	/**
	 * The specs are built in initTabBar, and the order refreshTabBar adds them sets each tab's
	 * index: News 0, Chi Siamo 1, Market 2, Brands 3, More 4.
	 */
	TabHost tabHost;
	TabHost.TabSpec newsTab;
	TabHost.TabSpec chiSiamoTab;
	TabHost.TabSpec marketTab;
	TabHost.TabSpec brandsTab;
	TabHost.TabSpec moreTab;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.layout_tab_bar);
		
		// refreshTabBar adds the tabHost and specs that initTabBar creates, so this order must
		// hold.
		initTabBar();
		refreshTabBar();
		
		// Index 0 is News, the first tab added, which is current when the screen opens.
		for(int i=0;i<tabHost.getTabWidget().getChildCount();i++){
            if(i==0){
                tabHost.getTabWidget().getChildAt(i).setBackgroundDrawable(getResources().
                		getDrawable(R.drawable.tabhost_selected));
            }
            else{
                tabHost.getTabWidget().getChildAt(i).setBackgroundDrawable(getResources().
                		getDrawable(R.drawable.tabhost_not_selected));
            }
        }
			
		tabHost.setOnTabChangedListener(new TabHost.OnTabChangeListener() {
            @Override
            public void onTabChanged(String tabId) {
                // All tabs are reset first and only the current one is then highlighted, so
                // exactly one tab shows the selected drawable after each change.
                for(int i=0;i<tabHost.getTabWidget().getChildCount();i++) {
                    tabHost.getTabWidget().getChildAt(i).setBackgroundDrawable(getResources().
                    		getDrawable(R.drawable.tabhost_not_selected)); 
                }
                tabHost.getTabWidget().getChildAt(tabHost.getCurrentTab()).setBackgroundDrawable(getResources().
                		getDrawable(R.drawable.tabhost_selected)); 
            }
        });		
	}
		
	@Override
	protected void onResume() {
		super.onResume();
		
		// seAppAperta is true only between onResume and onPause, so other code can read it to tell
		// whether this screen is in the foreground.
		PublicValues.seAppAperta = true;
		
		// bloccaRefreshApp works as a one-shot: when it is true, this resume sends no broadcasts
		// and clears it, so the next resume refreshes again.
		if(PublicValues.bloccaRefreshApp==false){
			LocalBroadcastManager.getInstance(TabBar.this).sendBroadcast(new Intent("refresh-market"));
			LocalBroadcastManager.getInstance(TabBar.this).sendBroadcast(new Intent("refresh-news"));
			LocalBroadcastManager.getInstance(TabBar.this).sendBroadcast(new Intent("refresh-brands"));
		}
		else{
			PublicValues.bloccaRefreshApp = false;
		}
	}
	
	@Override
	protected void onPause() {
		super.onPause();
		
		PublicValues.seAppAperta = false;
	}
	
	private void initTabBar(){		
		// getTabHost needs the layout set in onCreate to contain the TabHost.
		tabHost = getTabHost();
		 
		// NEWS TAB
		newsTab = tabHost.newTabSpec("News");
		newsTab.setIndicator(getResources().getString(R.string.news), getResources().getDrawable(R.drawable.icon_news_tab));
		Intent newsIntent = new Intent(this, NavigationNews.class);
		newsTab.setContent(newsIntent);
		
		// CHI SIAMO TAB
		chiSiamoTab = tabHost.newTabSpec("Chi Siamo");
		chiSiamoTab.setIndicator(getResources().getString(R.string.chi_siamo), getResources().getDrawable(R.drawable.icon_chi_siamo_tab));
		Intent chiSiamoIntent = new Intent(this, ChiSiamo.class);
		chiSiamoTab.setContent(chiSiamoIntent);
		
		// MARKET TAB
		marketTab = tabHost.newTabSpec("Market");
		// The Market tab takes its label from R.string.contatti and the Brands tab from
		// R.string.servizi, not from their tab ids.
		marketTab.setIndicator(getResources().getString(R.string.contatti), getResources().getDrawable(R.drawable.icon_market_tab));
		Intent marketIntent = new Intent(this, NavigationMarket.class);
		marketTab.setContent(marketIntent);
		
		// BRANDS TAB
		brandsTab = tabHost.newTabSpec("Brands");
		brandsTab.setIndicator(getResources().getString(R.string.servizi), getResources().getDrawable(R.drawable.icon_brands_tab));
		Intent brandsIntent = new Intent(this, NavigationBrands.class);
		brandsTab.setContent(brandsIntent);
		
		// MORE TAB
		moreTab = tabHost.newTabSpec("More");
		moreTab.setIndicator(getResources().getString(R.string.more), getResources().getDrawable(R.drawable.icon_more_tab));
		Intent moreIntent = new Intent(this, NavigationMore.class);
		moreTab.setContent(moreIntent);
	}
	
	private void refreshTabBar(){
		tabHost.addTab(newsTab);
		tabHost.addTab(chiSiamoTab);
		tabHost.addTab(marketTab);
		tabHost.addTab(brandsTab);
		tabHost.addTab(moreTab);
	}
	
	@Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data){        
        // The camera result's data is not read; the image is expected at AppProv.bmp in the root
        // of external storage.
        if(requestCode == CAMERA_REQUEST && resultCode == RESULT_OK){
        	Uri uri = Uri.fromFile(new File(Environment.getExternalStorageDirectory(), "AppProv.bmp"));
        	
        	send_intent_crop(uri);
		}
        
        else if(requestCode == CROP_FROM_CAMERA){        	
        	if(resultCode == RESULT_OK){
        		// CropImage returns the cropped file's location in "image-path"; a null path skips
        		// the thumbnail and the upload.
        		String path = data.getStringExtra("image-path");
        		
    			if(path != null){
					// If the thumbnail can't be written, the method returns before the upload
					// thread starts, and the temporary files stay on disk.
					try {
						create_thumbnail(path);
					} catch (IOException e) {
						e.printStackTrace();
						return;
					}
        		
	    			// The upload runs off the UI thread; the profile refresh and the file deletion
	    			// come only after sendPhotoToServer returns.
	    			Thread th = new Thread(){
	    				public void run(){
	    					HTTP.sendPhotoToServer(getUsernameDB());
	    					
	    					Intent intent = new Intent("refresh-profile");            
	    	                LocalBroadcastManager.getInstance(TabBar.this).sendBroadcast(intent);
	   	                
	    	                delete_provvisory_images();
	    				}
	    			};
	    			
	    			th.start();
    			}
        	}
        }
        
        else if(requestCode == PICK_IMAGE && resultCode == RESULT_OK){
        	// The gallery image is decoded and rewritten as AppProv.bmp so the crop step reads the
        	// same file as the camera path.
        	Uri uri = data.getData();
        	
        	try {
				Bitmap bitmap = MediaStore.Images.Media.getBitmap(getContentResolver(), uri);
				
				copy_file(bitmap);
			} catch (Exception e) {
				e.printStackTrace();
				return;
			}
			
			// uri is pointed at the copied file, so the crop works on the copy and not on the
			// gallery Uri.
			uri = Uri.fromFile(new File(Environment.getExternalStorageDirectory(), "AppProv.bmp"));
			
			send_intent_crop(uri);
        }
        
        else if (requestCode == Session.DEFAULT_AUTHORIZE_ACTIVITY_CODE) { 			
			// Only a successful result is passed to the Facebook Session; any other result code
			// becomes an "errore-login-facebook" broadcast.
			if (resultCode == RESULT_OK) {
				Session.getActiveSession().onActivityResult(this, requestCode, resultCode, data);
			}
			
			else {
				Intent intent = new Intent("errore-login-facebook");            
                LocalBroadcastManager.getInstance(TabBar.this).sendBroadcast(intent);
			}
		}
	}
	
	/**
	 * Removes the full-size and thumbnail temporary files; a file that is missing is skipped.
	 */
	private void delete_provvisory_images(){
		Uri uri = Uri.fromFile(new File(Environment.getExternalStorageDirectory(), "AppProv.bmp"));
		Uri uri_thumb = Uri.fromFile(new File(Environment.getExternalStorageDirectory(), "AppProv_thumb.bmp"));
		
		File file = new File(uri.getPath()); 
		File file_thumb = new File(uri_thumb.getPath());
		
		if(file.exists()){
			file.delete();
		}
		
		if(file_thumb.exists()){
			file_thumb.delete();
		}
	}
	
	private void send_intent_crop(Uri uri){
		Intent intent = new Intent(TabBar.this, CropImage.class);  
    	String imagePath = uri.toString().replaceAll("file://", "");
    	
    	intent.putExtra("image-path", imagePath);
    	intent.putExtra("scale", true);
    	// Equal aspect values ask CropImage for a square crop.
    	intent.putExtra("aspectX", 2);
    	intent.putExtra("aspectY", 2);  

		TabBar.this.startActivityForResult(intent, CROP_FROM_CAMERA);  
	} 
	
	/**
	 * Writes the bitmap PNG-encoded despite the .bmp name; PNG is lossless, so the quality of 100
	 * has no effect, and the whole image is buffered in memory before being written.
	 */
	private void copy_file(Bitmap bmp) throws IOException{
        String root = Environment.getExternalStorageDirectory().getAbsolutePath();
        File myDir = new File(root + File.separator + "AppProv.bmp");
       
        // createNewFile returns false when the file already exists, and FileOutputStream then
        // truncates it, so an older copy is overwritten.
        myDir.createNewFile();
        
        OutputStream output = new FileOutputStream(myDir);
        ByteArrayOutputStream baos = new ByteArrayOutputStream();
        
        bmp.compress(Bitmap.CompressFormat.PNG, 100, baos);
        
        byte[] byteArray = baos.toByteArray();
        try {
        	output.write(byteArray);
        } finally {
        	output.close();
        }
	}
	
	/**
	 * Scales the cropped image to 100x100 without keeping its ratio, which leaves a square crop
	 * undistorted, and writes it PNG-encoded to AppProv_thumb.bmp.
	 */
	private void create_thumbnail(String path) throws IOException{
		Bitmap bmp = BitmapFactory.decodeFile(path);  
		bmp = Bitmap.createScaledBitmap(bmp, 100, 100, true);
		String root = Environment.getExternalStorageDirectory().getAbsolutePath();
        File myDir = new File(root + File.separator + "AppProv_thumb.bmp");
       
        myDir.createNewFile();
        
        OutputStream output = new FileOutputStream(myDir);
        ByteArrayOutputStream baos = new ByteArrayOutputStream();
        
        bmp.compress(Bitmap.CompressFormat.PNG, 100, baos);
        
        byte[] byteArray = baos.toByteArray();
        try {
        	output.write(byteArray);
        } finally {
        	output.close();
        }
	}
	
	//----------------------------------------------------------------------------
		//Funzione che preleva l'username dell'utente dal db (utilizzato per l'invio della foto)
		//----------------------------------------------------------------------------
		private String getUsernameDB(){
			SQLiteDatabase db = new DB(this).getWritableDatabase();
			// Reads the user row with id_utente=1; this runs on the upload thread, not on the UI
			// thread.
			Cursor crs = db.query("utente",new String[]{"username","password"},"id_utente=1", null, null, null, null);
			crs.moveToFirst();				
			// Column 0 is username because of the projection order above.
			String username = crs.getString(0);
			crs.close();
			
			db.close(); 
			
			return username; 
		}
}
