/*
 * Shows a checklist of preferences loaded from a web service and sends each toggle back to it.
 * onCreate styles the list and calls refreshPreferences. Its background thread fills three
 * parallel lists from the JSON array, then posts mSetAdapter to the UI thread, which wraps the
 * lists in a CellaIconTextCheck adapter. A row click flips that row's check in the adapter, and
 * sendToServer then sends the row's name and new status on another thread. Both requests name the
 * user by the token ID when the local database reports an unregistered user, and by the stored
 * nickname otherwise.
 */
package it.weblink.pulsar123;

import android.app.ListActivity;
import android.app.ProgressDialog;
import android.os.Bundle;
import android.view.View;
import android.widget.ListView;

import it.alessio.DB.QueryDB;
import it.alessio.JSON.JSON;
import it.alessio.Utility.HTTP;
import it.alessio.Utility.PublicValues;
import it.alessio.celle.CellaIconTextCheck;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class Preferences extends ListActivity {

	ProgressDialog progressDialog;
	
	/**
	 * Parallel lists: entry i of stringhe, icone and check holds the name, image and status of row
	 * i. They are cleared and refilled on each load and passed to the adapter as they are.
	 */
	ArrayList<String> stringhe = new ArrayList<String>();
	ArrayList<String> icone = new ArrayList<String>();
	ArrayList<Boolean> check = new ArrayList<Boolean>();
	
	/**
	 * Created by mSetAdapter on the UI thread; onListItemClick and sendToServer read and change
	 * row state through it.
	 */
	CellaIconTextCheck mAdapter;
	
	@Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.list_view);
        
        getListView().setDivider(getResources().getDrawable(R.drawable.listview_divider));
        getListView().setDividerHeight(PublicValues.listDividerHeight);
        
        refreshPreferences();
	}
	
	@Override
	public void onBackPressed() {
		// Back navigation goes to NavigationMore.group instead of the default behaviour of this
		// activity.
		NavigationMore.group.back();
		return;
	}
	
	private void refreshPreferences() {
		// The dialog is attached to the parent activity and is dismissed at the end of the loader
		// thread, also after a caught JSONException.
		progressDialog = ProgressDialog.show(Preferences.this.getParent(), null, getString(R.string.loading), true, true);
		
		Thread thread = new Thread() {
			
			@Override
			public void run() {
				// Clearing first keeps a repeated load from appending duplicate rows.
				stringhe.clear();
				icone.clear();
				check.clear();
				
				QueryDB db = new QueryDB(Preferences.this.getParent());
					
					JSONArray jArr;
					
					//utente non registrato: username = tokenID, altrimenti il nick salvato nel DB
					if(db.seNonRegistrato()) {
						jArr = JSON.getJSONarray("http://service.example/service.svc/getpreferencesfromdevice?idroom=130&username=" + PublicValues.tokenID);
					}
					else {
						jArr = JSON.getJSONarray("http://service.example/service.svc/getpreferencesfromdevice?idroom=130&username=" + Login.encodeParam(db.nickDaDB()));
					}
					
				db.close();
				
				try {
		            for(int i=0;i<jArr.length();i++){
		                
		            	JSONObject json = jArr.getJSONObject(i);
		
		            	stringhe.add(json.getString("name"));	
		            	icone.add(json.getString("image"));
		            	check.add(json.getBoolean("status"));
		            }
		        }catch (JSONException e) {
		            e.printStackTrace();
		        }
				
				//setListAdapter va eseguito sul thread della UI
				runOnUiThread(mSetAdapter);
				progressDialog.dismiss();
			}
		};
		thread.start();
	}
	
	Runnable mSetAdapter = new Runnable() {
	     public void run() {
	    	mAdapter = new CellaIconTextCheck(getApplicationContext(), R.layout.cella_icon_text_check, stringhe, icone, check);
	     	setListAdapter(mAdapter);
	     }
	};
	
	@Override
	protected void onListItemClick(ListView l, View v, int position, long id) {
		super.onListItemClick(l, v, position, id);

		// The adapter's current state is inverted, so the status that sendToServer reads is the
		// new one.
		if(mAdapter.isChecked(position)) {
			mAdapter.setCheck(position, false);
		}
		else {
			mAdapter.setCheck(position, true);
		}
		
		mAdapter.notifyDataSetChanged();
		
		sendToServer(position);
	}

	private void sendToServer(int position) {
		// Copied to a final local so that the anonymous thread can read it.
		final int finalPos = position;
		
		Thread thread = new Thread() {
			
			@Override
			public void run() {
				
				 QueryDB db = new QueryDB(Preferences.this.getParent());
				
				 String query;
				 
				//utente non registrato: username = tokenID, altrimenti il nick salvato nel DB
				 if(db.seNonRegistrato()) {			
					 // Example: for an unregistered user who switches on a row named News, this
					 // builds /setuserpreferences?idroom=130&username= followed by the token ID,
					 // then &name=News&status=true. The status is read from the adapter when the
					 // thread runs.
					 query = "/setuserpreferences?idroom=130&username=" + 
							PublicValues.tokenID + "&name=" + 
							Login.encodeParam(stringhe.get(finalPos)) + "&status=" +
							mAdapter.isChecked(finalPos);
			    	}
				 else {
					 query = "/setuserpreferences?idroom=130&username=" + 
								Login.encodeParam(db.nickDaDB()) + "&name=" + 
								Login.encodeParam(stringhe.get(finalPos)) + "&status=" +
								mAdapter.isChecked(finalPos);
				 }
				
				db.close();
				
				HTTP.sendGetRequest(query);
		    }
		};
		thread.start();
	}
	
}
