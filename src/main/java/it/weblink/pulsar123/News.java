/*
 * Shows the news list inside the NavigationNews stack. A "refresh-news" local broadcast sends the
 * stack back to its root and calls updateTable. updateTable runs on a worker thread: online, it
 * downloads the news array and stores it through QueryDB; offline, it reads the stored copy. It
 * then fills four parallel arrays indexed by item position. mUpdateTable sets the CellaNews
 * adapter on the UI thread. Tapping a row pushes a NewsVisualizzatore view built from that row's
 * entries. onCreate loads nothing, so the list stays empty until the broadcast arrives.
 */
package it.weblink.pulsar123;

import android.app.ListActivity;
import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.support.v4.content.LocalBroadcastManager;
import android.util.DisplayMetrics;
import android.view.Display;
import android.view.View;
import android.widget.ListView;

import it.alessio.DB.QueryDB;
import it.alessio.JSON.JSON;
import it.alessio.Utility.PublicProcedures;
import it.alessio.celle.CellaNews;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class News extends ListActivity {
    /**
     * Parallel arrays: element i of each one comes from news object i, and each updateTable run
     * replaces all four.
     */
    private String[] titoli;
    private String[] date;
    private String[] pathImmagini;
    private String[] testi;    
    ProgressDialog progressDialog;
    
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.list_view);
        getListView().setDivider(null);
        getListView().setBackgroundDrawable(getResources().getDrawable(R.drawable.sfondo3));            
       
        // Registered here and unregistered in onDestroy, so the receiver lives only as long as
        // this activity.
        LocalBroadcastManager.getInstance(this).registerReceiver(mMessageReceiver,
			      new IntentFilter("refresh-news"));
    }
    
    @Override
    protected void onDestroy() {
    	LocalBroadcastManager.getInstance(this).unregisterReceiver(mMessageReceiver);
    	super.onDestroy();
    }
    
    private BroadcastReceiver mMessageReceiver = new BroadcastReceiver() {
    	@Override
    	public void onReceive(Context context, Intent intent) {
    		NavigationNews.group.backToRoot();
    		updateTable();
    	}
    };
    
    private void updateTable()
	{
    	// Shown on the parent activity, indeterminate and cancelable; it is dismissed at the end
    	// of the worker thread.
    	this.progressDialog = ProgressDialog.show(this.getParent(), null, this.getString(R.string.loading), true, true);
    	Thread thread  = new Thread() {
    		public void run() {   
    			JSONArray newsArray;
    			
    			// Online: download and cache the news; offline: read the cached copy
    			QueryDB db = new QueryDB(getParent());
				if ( PublicProcedures.isNetworkAvailable(getParent()) ) {
					newsArray = JSON.getJSONarray("http://news-service.example/service.svc/getnewsfromdevice?idroom=130");
					// The downloaded array is stored as its string form so the offline branch can
					// read it back later.
					db.salvaNewsNelDB(newsArray.toString());
					db.close();
				} else {			
					newsArray = db.getNewsDalDB();
					db.close();
				}
		    	
		    	titoli = new String [newsArray.length()];
		    	date = new String [newsArray.length()];
		    	testi = new String [newsArray.length()];
		    	pathImmagini = new String [newsArray.length()];
		    	
		    	for (int i=0; i < newsArray.length(); i++) 
		        {		         
		    		// An object missing a key leaves that field and the later ones null at its
		    		// index, and the remaining items still load.
		    		try {
		    			JSONObject outObject = newsArray.getJSONObject(i);
		    			titoli[i] = outObject.getString("title");		    			
		    			date[i] = outObject.getString("happenDate");
		    			testi[i] = outObject.getString("text");   	 
		    			pathImmagini[i] = outObject.getString("image");
		            } catch (JSONException e) {
		                e.printStackTrace();
		            }
		        }
		    	    	
		    	// The adapter is set on the UI thread by way of runOnUiThread, after all four
		    	// arrays are complete.
		    	runOnUiThread(mUpdateTable);
		    	progressDialog.dismiss();
    		}
    	};
		thread.start();
	}
    
    Runnable mUpdateTable = new Runnable() {
        public void run() {
        	// Only titles, dates and image paths go into the cells; the text is used only when a
        	// row is opened.
        	setListAdapter(new CellaNews(getApplicationContext(), R.layout.cella_news, titoli, date, pathImmagini, getCellHeight()));
        }
    };
    
    @Override
    public void onBackPressed() {
    	NavigationNews.group.back();
    }
   
    protected void onListItemClick(ListView l, View v, int position, long id) {
		super.onListItemClick(l, v, position, id);
		
		Intent i = new Intent(this, NewsVisualizzatore.class);
		// The position indexes the same arrays the adapter was built from.
		i.putExtra("immagine", pathImmagini[position]);
		i.putExtra("testo", testi[position]);
		i.putExtra("titolo", titoli[position]);
		
		// Started under the id "show_city" with CLEAR_TOP and then pushed onto the NavigationNews
		// history, so back pops it.
		View view = NavigationNews.group.getLocalActivityManager().startActivity("show_city",
				i.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP)).getDecorView();
		NavigationNews.group.replaceView(view);
	}
    
    private float getCellHeight() {
		Display display = getWindowManager().getDefaultDisplay();
		DisplayMetrics outMetrics = new DisplayMetrics();
		display.getMetrics(outMetrics);
		float density  = getResources().getDisplayMetrics().density;
		float dpWidth  = outMetrics.widthPixels / density;
		// Keeps a 600:400 width-to-height ratio. Example: 720 px at density 2 is 360 dp wide,
		// 400*360/600 = 240 dp, times 2 gives 480 px.
		float altezza = ((400 * dpWidth)/600) * density;
		
		return altezza;
	}
}
