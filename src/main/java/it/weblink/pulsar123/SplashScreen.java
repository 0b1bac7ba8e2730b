/*
 * Shows the splash layout for about one second, then runs a chain of worker threads in which each
 * starts the next. The chain gets a GCM registration ID into PublicValues.tokenID and creates a
 * server account keyed on that token when the local database reports no registration. It then logs
 * in and finally opens TabBar. Every step after the ID lookup runs only once tokenID is non-empty.
 */
package it.weblink.pulsar123;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;

import com.google.android.gcm.GCMRegistrar;

import it.alessio.DB.QueryDB;
import it.alessio.Utility.HTTP;
import it.alessio.Utility.PublicValues;

public class SplashScreen extends Activity {
	Context ctx;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.layout_splash_screen);
		ctx=this;
		
		startSplash(this);
	}

	private void startSplash(final Context context){
		Thread splashTread = new Thread() {
		    @Override
		    public void run() {
		        try {
		        	int waited = 0;
		            // Splash screen pause time
		            while (waited < 1000) {
		                sleep(100);
		                waited += 100;
		            }
		        } catch (InterruptedException e) {
		        	// interrupted: go on with the registration anyway
		        } finally {
		        	// Runs in finally, so the GCM setup happens whether or not the wait was
		        	// interrupted.
		        	GCMRegistrar.checkDevice(context);
		            GCMRegistrar.checkManifest(context);
		            PublicValues.tokenID = GCMRegistrar.getRegistrationId(context);
		            
		            // An empty ID means the device is not registered yet: it requests registration
		            // with the configured key, then polls for the result.
		            if (PublicValues.tokenID.equals(""))
		            {
		              GCMRegistrar.register(context, ctx.getString(R.string.gcm_key));
		              getRegistrarID(context);
		            }
		            else
		            {
		              Log.v("PUSH", "Already registered");
		              fintaRegistrazione(context);
		            }
		        }
		    }
		}; // end Thread
		
		splashTread.start();
	}
	
	private void getRegistrarID(final Context context){
		Thread th = new Thread() {
		    @Override
		    public void run() {
		    		// Reads the registration ID again and again until GCM reports a non-empty one,
		    		// then moves on.
		    		do {
		    			PublicValues.tokenID = GCMRegistrar.getRegistrationId(context);
		    		} while(PublicValues.tokenID.equals("")); 
		    		
		            fintaRegistrazione(context);
		    }
		}; // end Thread
		
		th.start();
	}
	
	private void fintaRegistrazione(final Context context){
		Thread th = new Thread() {
		    @Override
		    public void run() {
		    		QueryDB db = new QueryDB(context);
		    		// The account uses the token as both username and token, a fixed password
		    		// literal and idroom 130. The reply is only printed, so the chain goes on even
		    		// if creation fails.
		    		if(db.seNonRegistrato()){
		    			//Utente da registrare fittiziamente
		    			String query="/createfromdevice?username="+PublicValues.tokenID+"&password="+
		    			"passwordfittizia"+"&token="+PublicValues.tokenID+"&idroom="+
		    			"130";
		    			String risposta=HTTP.sendGetRequest(query);
		    			System.out.println("Risultato registrazione: "+risposta);
		    		}
		    		db.close();
		            fintoLogin(context);
		    }
		}; // end Thread
		
		th.start();
	}
	
	private void fintoLogin(final Context context){
		Thread th = new Thread() {
		    @Override
		    public void run() {
		    		String query;
		    		QueryDB db = new QueryDB(context);
		    		// If the user is still unregistered, it logs in with the same token
		    		// credentials. Otherwise it uses the nick and password saved through QueryDB.
		    		if(db.seNonRegistrato()){
		    			query="/login?username="+PublicValues.tokenID+"&password="+
		    			"passwordfittizia"+"&token="+PublicValues.tokenID+"&idroom="+
		    			"130";
		    		}else{
		    			query="/login?username="+Login.encodeParam(db.nickDaDB())+"&password="+
		    							Login.encodeParam(db.passwordDaDB())+"&token="+PublicValues.tokenID+"&idroom="+
		    							"130";
		    		}
		    		String risposta=HTTP.sendGetRequest(query);
		    		System.out.println("Risultato login: "+risposta);
		    		db.close();
		            openTabBar();
		    }
		}; // end Thread
		
		th.start();
	}
	
	private void openTabBar(){

    	Intent intent = new Intent(getApplicationContext(), TabBar.class);  
		startActivity(intent);
		// Finishing the splash removes it from the back stack once TabBar is started.
		finish();
	}
}
