/*
 * Shows a shop's details as a list inside the NavigationMarket tab group. Without the
 * "sede_cliccata" extra, it loads the shop JSON on a background thread. Online it downloads the
 * JSON and caches it through QueryDB; offline it reads the cached copy. It then lists the shop
 * name followed by one "sede" row per detachment. Tapping one of those rows opens a new Market
 * with the row index, which re-reads the cached JSON and lists that branch's hours, address,
 * phones and links. A "refresh-market" local broadcast returns the group to its root and downloads
 * again.
 */
package it.weblink.pulsar123;

import android.app.AlertDialog;
import android.app.ListActivity;
import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.content.LocalBroadcastManager;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;

import it.alessio.DB.QueryDB;
import it.alessio.JSON.JSON;
import it.alessio.Utility.PublicProcedures;
import it.alessio.Utility.PublicValues;
import it.alessio.celle.CellaMarket;

import java.net.URLEncoder;
import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class Market extends ListActivity 
{
	/**
	 * Parallel per-row lists: display text, row kind and disclosure flag. They must grow together
	 * and stay equal in length, because CellaMarket and onListItemClick index them by list
	 * position.
	 */
	ArrayList<String> stringhe 		 = new ArrayList<String>();
	ArrayList<Boolean> disclosure 	 = new ArrayList<Boolean>();
	ArrayList<String> tipiLista		 = new ArrayList<String>();
	
	/**
	 * Latest network fix, updated by locationListener; both stay 0 until the first fix arrives.
	 */
	private double my_latitude  = 0;
	private double my_longitude = 0;
	
	LocationManager locationManager;
	LocationListener locationListener;
	
	ProgressDialog progressDialog;
	
	/**
	 * Root shop JSON, written by the download thread or by refreshMarket from the cache, and read
	 * by refreshMarket.
	 */
	private JSONObject dict;
	/**
	 * 0 selects the root shop itself; n≥1 selects detachments[n-1]. This works because row 0 of
	 * the first list is the shop name and row i+1 is detachment i.
	 */
	private int indiceSede;
	
	private boolean sedeCliccata = false;
	
	/**
	 * Link targets, set by refreshMarket only for non-empty fields and opened by onListItemClick;
	 * the list rows show resource labels instead.
	 */
	private String sito;
	private String email;
	private String facebook;
	private String twitter;
	private String googleplus;
	private String linkedin;
	private String youtube;

	@Override
	protected void onCreate(Bundle savedInstanceState) 
	{
		super.onCreate(savedInstanceState);
	    setContentView(R.layout.layout_market);
	    
	    getListView().setDivider(getResources().getDrawable(R.drawable.listview_divider));
	    getListView().setDividerHeight(PublicValues.listDividerHeight);
	    
	    locationManager = (LocationManager) getSystemService(Context.LOCATION_SERVICE);
	    
	    // Registra il broadcastreceiver
	    LocalBroadcastManager.getInstance(this).registerReceiver(mMessageReceiver, new IntentFilter("refresh-market"));
	    
	    // Only the presence of the extra is checked; its boolean value is ignored.
	    if(getIntent().hasExtra("sede_cliccata"))
	    	sedeCliccata = true;
	    
	    // Without the extra, indiceSede keeps its default of 0, the root shop.
	    if(getIntent().hasExtra("indice_sede"))
	    	indiceSede  = getIntent().getExtras().getInt("indice_sede");
		
		locationListener = new LocationListener() 
		{
			public void onLocationChanged(Location location) 
			{
				if (location != null)
				{
					my_latitude = location.getLatitude();
					my_longitude = location.getLongitude();
				}
			}
			
			public void onStatusChanged(String provider, int status,
					Bundle extras) {}
			
			public void onProviderEnabled(String provider) {}
			
			public void onProviderDisabled(String provider) {}
		};
		
	    // Zero minimum time and distance ask for every network fix; onPause removes the listener
	    // and onResume registers it again.
	    locationManager.requestLocationUpdates(LocationManager.NETWORK_PROVIDER, 0, 0, locationListener);
	    
	    LinearLayout rlSfondo = (LinearLayout) findViewById(R.id.sfondoMarket);
	    
	    // Branch view: the logo is hidden and the list is built synchronously from the cached JSON
	    // on the UI thread.
	    if(sedeCliccata)
	    {
	    	RelativeLayout rlLogo = (RelativeLayout) findViewById(R.id.logoMarket);
	    	rlLogo.setVisibility(View.GONE);
	    	rlSfondo.setBackgroundDrawable(getResources().getDrawable(R.drawable.sfondo3));
	    	
	    	refreshMarket();
	    }
	    else
	    {
		    rlSfondo.setBackgroundDrawable(getResources().getDrawable(R.drawable.sfondo1));
		    downloadMarket();
	    }
	}
	
	@Override
	protected void onDestroy() 
	{
		// Dal momento che l'activity viene distrutta, annullo la ricezione del broadcast receiver
	    LocalBroadcastManager.getInstance(this).unregisterReceiver(mMessageReceiver);
	    super.onDestroy();
	}
	
	private void downloadMarket()
	{
		// The dialog is shown on the parent activity, the navigation group, and the user can
		// cancel it.
		progressDialog = ProgressDialog.show(this.getParent(), null, this.getString(R.string.loading), true, true);
		
		stringhe.clear();
		disclosure.clear();
		tipiLista.clear();

		Thread thread = new Thread()
    	{
    		public void run()
    		{
    			QueryDB db = new QueryDB(getParent());
    			
    			if (PublicProcedures.isNetworkAvailable(getParent()))
    			{
    				// Online, the fresh JSON replaces the cache; offline, the last cached copy is
    				// used, so a later branch tap can read it.
    				dict = JSON.getJSONobject("http://api.example/service.svc/roomdetailfromdevice?idroom=130");
    				db.salvaShopNelDB(dict.toString());
    				db.close();
    			}
    			else
    			{
    				dict = db.getShopDalDB();
    				db.close();
    			}
    			
    			if(dict.length()>0)
    			{
    				try
    				{    					
    					// Row layout is the shop name at position 0, then detachment i at position
    					// i+1, matching the indiceSede-1 lookup in refreshMarket.
    					JSONArray sedi = dict.getJSONArray("detachments");
    					
    					if(sedi.length()>0)
    					{
    						stringhe.add(dict.getString("name"));
        					tipiLista.add("sede");
        					disclosure.add(true);
    						
    						for(int i=0;i<sedi.length();i++)
    						{
    							stringhe.add(sedi.getJSONObject(i).getString("name"));
		    					tipiLista.add("sede");
		    					disclosure.add(true);
    						}
    						
    						// The adapter is set through runOnUiThread because this code runs on
    						// the worker thread.
    						runOnUiThread(mRefreshMarket);
							progressDialog.dismiss();
    					}
    					else
    					{
    						// With no detachments, the shop's own details are listed directly,
    						// with indiceSede still 0. refreshMarket posts its own adapter update
    						// to the UI thread.
    						refreshMarket();
    						progressDialog.dismiss();
    					}
    					
    				}
    				catch (Exception e)
    				{
    					e.printStackTrace();
    				}
    			}
    		}
    	};
     
    	thread.start();
	}
	
	private void refreshMarket()
	{
		// Clearing first means each call replaces the rows instead of appending to them.
		stringhe.clear();
		disclosure.clear();
		tipiLista.clear();

		// A Market started by openSede is a fresh instance with dict unset, so it reloads the
		// cached JSON.
		if(sedeCliccata)
		{
			QueryDB db = new QueryDB(this);
			dict = db.getShopDalDB();
			db.close();
		}
		
		JSONObject tmpDict = null;
		
		// Example: indiceSede 3, from tapping the third detachment row, gives detachments[2].
		if(indiceSede==0)
			tmpDict = dict;
		else
		{
		    try
		    {
				JSONArray tmp = dict.getJSONArray("detachments");
				tmpDict = tmp.getJSONObject(indiceSede-1);
		    }
		    catch(JSONException e)
		    {
		    	e.printStackTrace();
		    }
		}
		
		if(dict.length()>0)
		{
			try
			{
				// An empty field adds no row. getString throws on a missing key, which ends the
				// remaining rows; rows already added are kept and the adapter is still set below.
				String strOrari = tmpDict.getString("openingHours");
				if(!strOrari.equals(""))
				{
					// Semicolons become line breaks, so all hours show as one multi-line row. Its
					// kind "orari" has no tap action.
					strOrari = strOrari.replace(";", "\n");
		    		stringhe.add(strOrari);
		    		tipiLista.add("orari");
					disclosure.add(false);
				}
					
				String strIndirizzo = tmpDict.getString("location");
	    		if(!strIndirizzo.equals(""))
	    		{
		    		stringhe.add(strIndirizzo);
		    		tipiLista.add("indirizzo");
					disclosure.add(true);
	    		}
	    		
				String strNumeri = tmpDict.getString("telephone");
				if(!strNumeri.equals(""))
				{
					// Each semicolon-separated number gets its own "telefono" row, so telefona can
					// read the number by position. For example, "111;222" produces two rows.
					String[] arrNumeri = strNumeri.split(";");
		    		for(int i=0;i<arrNumeri.length;i++)
		    		{
			    		stringhe.add(arrNumeri[i]);
			    		tipiLista.add("telefono");
						disclosure.add(true);
		    		}
				}

				String strSito = tmpDict.getString("webSite");
				if(!strSito.equals(""))
				{
					stringhe.add(getResources().getString(R.string.website));
		    		tipiLista.add("website");
					disclosure.add(true);
					sito = strSito;
				}
				
				String strEmail = tmpDict.getString("email");
				if(!strEmail.equals(""))
				{
					stringhe.add(getResources().getString(R.string.email));
		    		tipiLista.add("email");
					disclosure.add(true);
					email = strEmail;
				}
				
				String strFacebook = tmpDict.getString("facebook");
				if(!strFacebook.equals(""))
				{
					stringhe.add(getResources().getString(R.string.facebook));
		    		tipiLista.add("facebook");
					disclosure.add(true);
					facebook = strFacebook;
				}
				
				String strTwitter = tmpDict.getString("twitter");
				if(!strTwitter.equals(""))
				{
					stringhe.add(getResources().getString(R.string.twitter));
		    		tipiLista.add("twitter");
					disclosure.add(true);
					twitter = strTwitter;
				}
				
				String strGoogle = tmpDict.getString("google");
				if(!strGoogle.equals(""))
				{
					stringhe.add(getResources().getString(R.string.googleplus));
		    		tipiLista.add("googleplus");
					disclosure.add(true);
					googleplus = strGoogle;
				}
				
				String strLinkedin = tmpDict.getString("linkedin");
				if(!strLinkedin.equals(""))
				{
					stringhe.add(getResources().getString(R.string.linkedin));
		    		tipiLista.add("linkedin");
					disclosure.add(true);
					linkedin = strLinkedin;
				}
				
				String strYoutube = tmpDict.getString("youtube");
				if(!strYoutube.equals(""))
				{
					stringhe.add(getResources().getString(R.string.youtube));
		    		tipiLista.add("youtube");
					disclosure.add(true);
					youtube = strYoutube;
				}
			}
			catch (Exception e)
			{
				e.printStackTrace();
			}
		}
		
        // Runs even when dict is empty, which leaves an empty list.
        runOnUiThread(mRefreshMarket);
	}
	
    @Override
    protected void onPause() 
    {
   	    super.onPause();
    	// Stops location updates while the activity is not in the foreground.
    	locationManager.removeUpdates(locationListener);
    }
    
    @Override
	protected void onResume()
	{
		super.onResume();
		locationManager.requestLocationUpdates(LocationManager.NETWORK_PROVIDER, 0, 0, locationListener);
	}
	
	@Override
	public void onBackPressed() 
	{
		// Back is handled by the navigation group's view history, not by finishing this activity.
		NavigationMarket.group.back();
	}
	
	@Override
	protected void onListItemClick(ListView l, View v, int position, long id) 
	{
		// The row kind at the tapped position chooses the action. Each kind matches at most one of
		// the checks below.
		String azione = tipiLista.get(position);
		
		if(azione.equals("sede"))
			openSede(position);
		
		if(azione.equals("indirizzo"))
			openMap(position);
		
		if(azione.equals("telefono"))
			telefona(position);
		
		if(azione.equals("website"))
			openSite(sito);
		
		if(azione.equals("email"))
			openEmail();
		
		if(azione.equals("facebook"))
			openSite(facebook);
		
		if(azione.equals("twitter"))
			openSite(twitter);
		
		if(azione.equals("googleplus"))
			openSite(googleplus);
		
		if(azione.equals("linkedin"))
			openSite(linkedin);
		
		if(azione.equals("youtube"))
			openSite(youtube);
	}
	
	/**
	 * Starts another Market in the same group; the tapped position becomes that instance's
	 * indiceSede.
	 */
	private void openSede(int position)
	{
		Intent i = new Intent(this, Market.class);
		i.putExtra("sede_cliccata", true);
		i.putExtra("indice_sede", position);
		// replaceView pushes the view onto the group's history, so Back returns to this list.
		View view = NavigationMarket.group.getLocalActivityManager().startActivity("show_city", i.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP)).getDecorView();         
		NavigationMarket.group.replaceView(view);
	}
	
	private void openMap(int index)
	{
		Intent i = new Intent(this, MappaGoogle.class);
		
		// The coordinates are 0,0 if no location fix has arrived yet.
		i.putExtra("latitudine", my_latitude);
		i.putExtra("longitudine", my_longitude);
		i.putExtra("indirizzo", stringhe.get(index));

		View view = NavigationMarket.group.getLocalActivityManager().startActivity("show_city", i.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP)).getDecorView();         
		NavigationMarket.group.replaceView(view);
	}
	
	private void openSite(String link)
	{		  
		Intent i = new Intent(this, WebBrowser.class);

		i.putExtra("link", link);
		i.putExtra("daDove", "Market");

		View view = NavigationMarket.group.getLocalActivityManager().startActivity("show_city", i.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP)).getDecorView();         
		NavigationMarket.group.replaceView(view);
	}
	
	private void openEmail()
	{
		// The subject is URL-encoded into the mailto query and the body is left empty.
		String uriText = "mailto:" + email 
		+ "?subject=" + URLEncoder.encode(getString(R.string.a_mail_from))
		+ "&body=" + URLEncoder.encode("");

		Uri uri = Uri.parse(uriText);

		Intent sendIntent = new Intent(Intent.ACTION_SENDTO);
		sendIntent.setData(uri);
		// The chooser lets the user pick the mail app that handles SENDTO.
		startActivity(Intent.createChooser(sendIntent, "Send email"));
	}
	
	private void telefona(final int index)
	{
		// The dialog is built on the parent activity. The call starts only after the user
		// confirms, using the number stored at the tapped row's index.
		AlertDialog.Builder builder = new AlertDialog.Builder(getParent());
		builder.setMessage(R.string.want_to_call)
		       .setCancelable(false)
		       .setPositiveButton(R.string.yes, new DialogInterface.OnClickListener() {
		           public void onClick(DialogInterface dialog, int id) {
		        	   Intent callIntent = new Intent(Intent.ACTION_CALL);
		        	   callIntent.setData(Uri.parse("tel:" + stringhe.get(index)));
		        	   startActivity(callIntent);
		           }
		       })
		       .setNegativeButton(R.string.no, new DialogInterface.OnClickListener() {
		           public void onClick(DialogInterface dialog, int id) {
		                dialog.cancel();
		           }
		       });
		AlertDialog alert = builder.create();
		alert.show();
	}
	
	//	Handler che riceve il broadcast receiver per avviare l'update del market
	private BroadcastReceiver mMessageReceiver = new BroadcastReceiver()
	{
	  @Override
	  public void onReceive(Context context, Intent intent)
	  {
		  // The group is cut back to its root view before reloading, so any opened branch or
		  // detail views are discarded.
		  NavigationMarket.group.backToRoot();
		  downloadMarket();
	  }
	};
	
	/**
	 * Setting the adapter must happen on the UI thread, so both loading paths post this Runnable.
	 */
	Runnable mRefreshMarket = new Runnable()
	{
		public void run()
	  	{
	         setListAdapter(new CellaMarket(getParent(), stringhe, tipiLista, disclosure));
	  	}
	};
}
