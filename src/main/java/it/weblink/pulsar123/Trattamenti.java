/*
 * Shows the list of treatments inside the Brands navigation group. onCreate opens a loading dialog
 * and starts a thread that reads a JSON array from the server into four parallel lists, then hands
 * only the names to a CellaTrattamenti adapter on the UI thread. Tapping a row opens
 * TrattamentoDettaglio in the same group with that row's name, description and image, and the Back
 * key returns within the group.
 */
package it.weblink.pulsar123;

import android.app.ListActivity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;

import it.alessio.JSON.JSON;
import it.alessio.Utility.PublicValues;
import it.alessio.celle.CellaTrattamenti;
import it.weblink.marchi.Brands;

import java.util.ArrayList;

import org.json.JSONArray;

// LISTA TRATTAMENTI BRANDS
//------------------------------------------------------------------------------------------------

public class Trattamenti extends ListActivity{
	Context ctx;
	
	/**
	 * The four lists are filled in step, so a row's position indexes the same treatment in each of
	 * them.
	 */
	ArrayList<Integer> ID = new ArrayList<Integer>();
	ArrayList<String> name = new ArrayList<String>();
	ArrayList<String> description = new ArrayList<String>();
	ArrayList<String> image = new ArrayList<String>();
	
	ProgressDialog progressDialog;
	
	CellaTrattamenti adapter;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.layout_trattamenti);
		
		ctx = this;
		
		getListView().setDivider(getResources().getDrawable(R.drawable.listview_divider)); 
        getListView().setDividerHeight(PublicValues.listDividerHeight);
		
		//---------------------------------------
		// Click sulla cella
		//---------------------------------------
		getListView().setOnItemClickListener(new AdapterView.OnItemClickListener() {
            public void onItemClick(AdapterView<?> parent, View view, int position,
                    long id) {
            	openTrattamento(position);
            }
        });
		
		// The dialog is shown on the parent, since this activity runs embedded in a group; the
		// final true lets the user cancel it.
		progressDialog = ProgressDialog.show(getParent(), null, getString(R.string.loading), true, true);
		
		Thread th = new Thread(){
			public void run(){
				JSONArray jsonArr = JSON.getJSONarray("http://mobile.salon-app.example/prestazioniJSON.aspx");
		        
		        // A null array leaves the list empty; an object whose field fails to parse is
		        // logged and the loop moves on.
		        for(int i=0; jsonArr!=null && i<jsonArr.length(); i++){
					try {
						ID.add(jsonArr.getJSONObject(i).getInt("ID"));
						name.add(jsonArr.getJSONObject(i).getString("name"));
						description.add(jsonArr.getJSONObject(i).getString("description"));
						image.add(jsonArr.getJSONObject(i).getString("image"));	
					} catch (Exception e) {
						e.printStackTrace();
					}
		        }
		        
		        // The adapter must be attached on the UI thread, so it is posted there while the
		        // dialog is dismissed from this thread.
		        runOnUiThread(mSetAdapter);
		        progressDialog.dismiss();
			}
		};
		
		th.start();
	}
	
	// APERTURA TRATTAMENTO
	//------------------------------------------------------------------------------------------------
	private void openTrattamento(int position){
		Intent i = new Intent(this, TrattamentoDettaglio.class);

		i.putExtra("name", name.get(position));
		i.putExtra("description", description.get(position));
		i.putExtra("image", image.get(position));
		
		// Starts the detail screen in the group's LocalActivityManager under the id "show_city"
		// with FLAG_ACTIVITY_CLEAR_TOP and swaps its window into the group's view.
		View view = NavigationBrands.group.getLocalActivityManager().startActivity("show_city", 
				i.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP)).getDecorView(); 
		
		NavigationBrands.group.replaceView(view); 
	}
	
	// APERTURA CATALOGO PRODOTTI
	//------------------------------------------------------------------------------------------------
	public void openProdotti(View v){
		// Opens the Brands catalogue in the same group under the id "show_brands".
		Intent i = new Intent(this, Brands.class);
		
		View view = NavigationBrands.group.getLocalActivityManager().startActivity("show_brands", 
				i.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP)).getDecorView(); 
		
		NavigationBrands.group.replaceView(view); 
	}
	
	Runnable mSetAdapter = new Runnable() {
        public void run(){
        	// The adapter receives only the names; the other lists are read when a row is opened.
        	adapter = new CellaTrattamenti(ctx, name);
        	getListView().setAdapter(adapter);
        }
    };
    
    /**
     * Back steps back inside NavigationBrands instead of closing this activity.
     */
    public void onBackPressed(){
		NavigationBrands.group.back();
	}
}
