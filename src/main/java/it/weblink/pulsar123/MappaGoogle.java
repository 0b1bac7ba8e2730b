/*
 * Shows a map for an address from the intent extras. With a start point it asks the Google
 * Directions service for a driving route, draws its polyline, fits the map to the route bounds and
 * marks the arrival. Without one it geocodes the address, then drops and centres a marker. Each
 * request runs in an AsyncTask's doInBackground, and drawing on the shared mMap happens in
 * onPostExecute on the UI thread.
 */
package it.weblink.pulsar123;

import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;

import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.SupportMapFragment;

import it.alessio.GMapsUtility.MapCenter;
import it.alessio.GMapsUtility.MapDrawer;
import it.alessio.GMapsUtility.MapMarker;
import it.alessio.JSON.JSON;

import org.json.JSONArray;
import org.json.JSONObject;

public class MappaGoogle extends FragmentActivity {
	
	private GoogleMap mMap;
	double my_latitude;
	double my_longitude;
	String indirizzo;
	private JSONObject route;

	
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.fragment_map);
		 // getExtras() must be present; getDouble returns 0.0 for a missing key, which sends the
		 // screen down the marker path.
		 my_latitude = getIntent().getExtras().getDouble("latitudine");
		 my_longitude= getIntent().getExtras().getDouble("longitudine");
		 
		 indirizzo=getIntent().getExtras().getString("indirizzo");
		 
		 mMap = ((SupportMapFragment) getSupportFragmentManager().findFragmentById(R.id.map))
		         .getMap();
			
				// Both coordinates must be nonzero, e.g. 45.0 and 0.0 goes to DisegnaMarker, so a
				// point on the equator or prime meridian counts as missing.
				if(my_latitude!=0 && my_longitude!=0)
				{
					new DisegnaPercorso().execute();
				}
				else
				{
					new DisegnaMarker().execute();
				}
	}
	
	private class DisegnaMarker extends AsyncTask<Void, Void, JSONObject>
	{	

		@Override
		protected JSONObject doInBackground(Void... params) 
		{
			// Line breaks become spaces before encoding, e.g. "Via Roma 1\nMilano" is sent as
			// "Via+Roma+1+Milano".
			String query = "http://maps.googleapis.com/maps/api/geocode/json?address="+Login.encodeParam(indirizzo.replaceAll("\n", " ").replaceAll("\r", " "))+"&sensor=true";
			
			return JSON.getJSONobject(query);
		}
		
		@Override
		protected void onPostExecute(JSONObject obj)
		{
			if(obj!=null){
				try 
				{
					// Only the first geocoding result is used; an empty "results" array throws,
					// the exception is printed, and the map stays blank.
					double lat = obj.getJSONArray("results").getJSONObject(0).getJSONObject("geometry").getJSONObject("location").getDouble("lat");
					double lon = obj.getJSONArray("results").getJSONObject(0).getJSONObject("geometry").getJSONObject("location").getDouble("lng");
					
					MapMarker.disegnaMarkerGenerico(lat, lon, null, null, mMap);
					MapCenter.centraMappaSuMarker(lat, lon, mMap);
					
				} catch (Exception e) {
					e.printStackTrace();
					
				}
			}
		}
	}
	
	private class DisegnaPercorso extends AsyncTask<Void, Void, JSONObject>
	{
		
		@Override
		protected JSONObject doInBackground(Void... params) 
		{
			// The origin is written as the raw decimal doubles, and alternatives=false asks for a
			// single route.
			String query = "http://maps.googleapis.com/maps/api/directions/json?origin="+my_latitude+","+my_longitude+"&destination="+Login.encodeParam(indirizzo.replaceAll("\n", " ").replaceAll("\r", " "))+"&sensor=true&mode=driving&alternatives=false";
			
			return JSON.getJSONobject(query);
		}
		
		@Override
		protected void onPostExecute(JSONObject obj)
		{
			if(obj!=null)
			{
				try 
				{
					JSONArray routes = obj.getJSONArray("routes");
					route = routes.getJSONObject(0);
					String polyline = route.getJSONObject("overview_polyline").getString("points");
					JSONArray steps = route.getJSONArray("legs").getJSONObject(0).getJSONArray("steps");
					// The arrival marker goes at the end_location of the first leg's last step,
					// not at the geocoded address.
					JSONObject endStep = steps.getJSONObject(steps.length()-1);
					MapDrawer.disegnaMappaDaPolyline(polyline, mMap);
					MapCenter.centraMappaDaBounds(route.getJSONObject("bounds"), mMap);
					MapMarker.disegnaMarkerArrivo(endStep.getJSONObject("end_location").getDouble("lat"), endStep.getJSONObject("end_location").getDouble("lng"), null, null, mMap);
				} 
				catch (Exception e) 
				{
					e.printStackTrace();
				}
			}
		}
	}
	
	@Override
	public void onBackPressed() 
	{
		NavigationMarket.group.back();
	}
	
}
