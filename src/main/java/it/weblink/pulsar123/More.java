/*
 * Builds the "more" menu inside the NavigationMore group. A worker thread asks the server for the
 * user's profile to read the notification flag, then fills fixed row arrays from resources and
 * sets the CellaMore adapter on the UI thread. Fixed list positions map to actions. Position 4
 * toggles notifications locally and sends the new value to the server; profile and coupon rows
 * send unregistered users to Login.
 */
package it.weblink.pulsar123;

import android.app.ListActivity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.content.res.TypedArray;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.Toast;

import it.alessio.DB.QueryDB;
import it.alessio.JSON.JSON;
import it.alessio.Utility.HTTP;
import it.alessio.Utility.PublicProcedures;
import it.alessio.Utility.PublicValues;
import it.alessio.celle.CellaMore;

import org.json.JSONException;
import org.json.JSONObject;

public class More extends ListActivity {

	/**
	 * The grandparent activity, above the navigation group, supplies resources, the database and
	 * the adapter context.
	 */
	Context ctx;
	Resources res;
	TypedArray immagini;

	String[] stringhe;
	/**
	 * Nine flags per array, one for each row in step with arrMoreTesto. Header rows are at 0, 3
	 * and 6, and disclosure at position 4 mirrors seNotifica.
	 */
	boolean[] disclosure;
	boolean[] header;

	ProgressDialog progressDialog;

	/**
	 * Stays false when offline or when the server reply lacks a readable "notifyOk".
	 */
	boolean seNotifica = false;
	
	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.list_view);
		
		ctx = this.getParent().getParent();
		res = ctx.getResources();
		
		ListView  listaV = getListView();
		listaV.setTextFilterEnabled(true);
		listaV.setDivider(getResources().getDrawable(R.drawable.listview_divider));
		listaV.setDividerHeight(PublicValues.listDividerHeight);

		listaV.setOnItemClickListener(new AdapterView.OnItemClickListener()
		{
			public void onItemClick(AdapterView<?> parent,View view, int position, long id) 
			{
				// Header positions 0, 3 and 6 and the plain rows have no action. Each position
				// triggers at most one method.
				if(position==1)
					profile();
				if(position==2)
					coupon();
				if(position==4)
					setNotifications();
				if(position==5)
					preferences();
				else if(position==7)
					credits();
				else if(position==8)
					PublicProcedures.chiudi_app(ctx);

			}
		});

		refreshPreferences();
	}

	private void refreshPreferences()
	{
		progressDialog = ProgressDialog.show(this.getParent(), null, this.getString(R.string.loading), true, true);
		
    	Thread thread = new Thread()
    	{
    		public void run()
    		{
    			if (PublicProcedures.isNetworkAvailable(getParent()))
    			{
    				JSONObject obj;
    				QueryDB db = new QueryDB(ctx);
    				
    				// Unregistered users are identified by the token; registered users by their
    				// encoded nickname from the database.
    				if(db.seNonRegistrato())
    					obj = JSON.getJSONobject("http://api.example/service.svc/profiledetailforshop?username="+PublicValues.tokenID+"&idroom=130");
    				else
    					obj = JSON.getJSONobject("http://api.example/service.svc/profiledetailforshop?username="+Login.encodeParam(db.nickDaDB())+"&idroom=130");
    				
    				db.close();
    				try
    				{
    					// The value is parsed from a string, so anything other than "true"
    					// (ignoring case) gives false. A JSONException leaves the previous value.
    					seNotifica = Boolean.parseBoolean(obj.getString("notifyOk"));
    				}
    				catch (JSONException e){}
    			}
    			else
    				runOnUiThread(mNotConnected);
    			
    			stringhe 	 = res.getStringArray(R.array.arrMoreTesto);
    			immagini	 = res.obtainTypedArray(R.array.arrMoreImmagini);
    			// Index 4 carries seNotifica so the notifications row reflects the current state.
    			disclosure 	 = new boolean[]{false,true,true,false,seNotifica,true,false,true,false};
    			header		 = new boolean[]{true,false,false,true,false,false,true,false,false};
    			
    			runOnUiThread(mSetAdapter);
    			progressDialog.dismiss();
    		}
    	};
    	thread.start();
	}

	Runnable mNotConnected = new Runnable() 
	{
		public void run() 
		{
			Toast.makeText(getParent(), getString(R.string.not_connected), Toast.LENGTH_SHORT).show();
		}
	};
	
	Runnable mSetAdapter = new Runnable() 
	{
		public void run() 
		{
			setListAdapter(new CellaMore(ctx, stringhe, immagini, disclosure, header));
		}
	};

	private void setNotifications()
	{
		if (PublicProcedures.isNetworkAvailable(getParent()))
		{
    		// The flag and the list change right away, before the request is sent on its own
    		// thread.
    		seNotifica = !seNotifica;
    		disclosure  = new boolean[]{false,true,true,false,seNotifica,true,false,true,false};
    		setListAdapter(new CellaMore(ctx, stringhe, immagini, disclosure, header));
    		inviaModificheAlServer("notifyOk", seNotifica);
		}
		else Toast.makeText(getParent(), this.getString(R.string.not_connected), Toast.LENGTH_SHORT).show();
	}
	
	/**
	 * Sends one setting as a GET query. The boolean concatenates as text, for example
	 * "&notifyOk=true".
	 */
	private void inviaModificheAlServer(final String parametro, final boolean valore)
	{
		Thread thread = new Thread()
        {	
    		public void run() 
    		{
    			String query;
    			
    			QueryDB db = new QueryDB(ctx);
    			if(db.seNonRegistrato()) 
    				query = "/editfromdevice?username="+PublicValues.tokenID+"&idroom=130&"+parametro+"="+valore;
    			else 
    				query = "/editfromdevice?username="+Login.encodeParam(db.nickDaDB())+"&idroom=130&"+parametro+"="+valore;
    			
    			db.close();
    			
    			HTTP.sendGetRequest(query);
        	}
        };
        thread.start();
	}

	/**
	 * Needs a network connection. Unregistered users get Login and registered users get Profile,
	 * both pushed into the group's history.
	 */
	private void profile()
	{
		if(PublicProcedures.isNetworkAvailable(getParent()))
		{
			QueryDB db = new QueryDB(ctx);
			
			if(db.seNonRegistrato())
			{
				Intent i = new Intent(this,Login.class);
				View view = NavigationMore.group.getLocalActivityManager().startActivity("show_city", i.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP)).getDecorView();         
				NavigationMore.group.replaceView(view);
			}
			else
			{
				Intent i = new Intent(this,Profile.class);
				View view = NavigationMore.group.getLocalActivityManager().startActivity("show_city", i.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP)).getDecorView();         
				NavigationMore.group.replaceView(view);
			}
			db.close();
		}
		else Toast.makeText(getParent(), this.getString(R.string.not_connected), Toast.LENGTH_SHORT).show();
	}

	/**
	 * Registered users open coupons even offline; only the login path needs a connection.
	 */
	private void coupon()
	{
    	QueryDB db = new QueryDB(ctx);
		
		if(db.seNonRegistrato())
		{			
			if(PublicProcedures.isNetworkAvailable(getParent()))
			{
				Intent i = new Intent(this,Login.class);
				View view = NavigationMore.group.getLocalActivityManager().startActivity("show_city", i.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP)).getDecorView();         
				NavigationMore.group.replaceView(view);
			}
			else Toast.makeText(getParent(), this.getString(R.string.not_connected), Toast.LENGTH_SHORT).show();
		}
		else
		{
			Intent i = new Intent(this,ListaCoupon.class);
			View view = NavigationMore.group.getLocalActivityManager().startActivity("show_city", i.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP)).getDecorView();         
			NavigationMore.group.replaceView(view);
		}
		db.close();
	}

	private void preferences()
	{
		if(PublicProcedures.isNetworkAvailable(getParent()))
		{
			Intent i = new Intent(this,Preferences.class);
			View view = NavigationMore.group.getLocalActivityManager().startActivity("show_city", i.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP)).getDecorView();         
			NavigationMore.group.replaceView(view);
		}
		else Toast.makeText(getParent(), this.getString(R.string.not_connected), Toast.LENGTH_SHORT).show();
	}

	/**
	 * Credits open without any network check.
	 */
	private void credits()
	{
		Intent i = new Intent(this,Credits.class);
		View view = NavigationMore.group.getLocalActivityManager().startActivity("show_city", i.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP)).getDecorView();         
		NavigationMore.group.replaceView(view);
	}

	@Override
	public void onBackPressed() 
	{
		// Back pops the NavigationMore view history.
		NavigationMore.group.back();
	}
}
