/*
 * Lists the user's coupons inside the navigation group and opens the tapped one in Coupon. On each
 * resume, and on a "redownload-coupons" broadcast, a worker thread first resends deletions queued
 * while offline, then downloads the coupon list and caches it in the database; without network it
 * reads the cached copy instead. The array is stored in a shared field and the adapter is rebuilt
 * on the UI thread. "refresh-coupons" only redraws the current adapter.
 */
package it.weblink.pulsar123;

import android.app.ListActivity;
import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.res.Resources;
import android.os.Bundle;
import android.support.v4.content.LocalBroadcastManager;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import it.alessio.DB.QueryDB;
import it.alessio.JSON.JSON;
import it.alessio.Utility.HTTP;
import it.alessio.Utility.PublicProcedures;
import it.alessio.celle.CellaCoupon;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ListaCoupon extends ListActivity {

	ArrayAdapter<String> adapter;
	Context ctx;
	Resources res;
	ProgressDialog progressDialog;
	/**
	 * Written by the worker thread and read on the UI thread by mSetAdapter and item clicks; list
	 * positions are indexes into this array.
	 */
	JSONArray coupons;
	
	private BroadcastReceiver mRefreshAdapter = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			adapter.notifyDataSetChanged();
		}
	};
	private BroadcastReceiver mDownloadCoupon = new BroadcastReceiver(){
		@Override
		public void onReceive(Context context, Intent intent) {
			refreshCoupons();
		}
	};
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.layout_lista_coupon);


		ctx = this;
		res = ctx.getResources();
		LocalBroadcastManager.getInstance(this).registerReceiver(mRefreshAdapter, new IntentFilter("refresh-coupons"));
		LocalBroadcastManager.getInstance(this).registerReceiver(mDownloadCoupon, new IntentFilter("redownload-coupons"));
		
		ListView listaV = getListView();
		listaV.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				Intent i = new Intent(getApplicationContext(), Coupon.class);
				try {
					// If the entry lacks "path" or "ID", the error is printed and Coupon still
					// opens with whatever extras were already set.
					JSONObject json = (JSONObject) coupons.get(position);
					i.putExtra("link", json.getString("path"));
					i.putExtra("ID", json.getInt("ID"));
				} catch (JSONException e) {
					e.printStackTrace();
				}
				View view2 = NavigationMore.group.getLocalActivityManager().startActivity("show_city",
						i.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP)).getDecorView();
				NavigationMore.group.replaceView(view2);
			}
		});
	}

	@Override
	protected void onResume() {
		super.onResume();
		refreshCoupons();
	}

	private void refreshCoupons() {
		// The loading dialog is skipped while the activity is finishing.
		if (!this.isFinishing()) {
			progressDialog = ProgressDialog.show(getParent(), null,
					getString(R.string.loading), true, true);
		}
		Thread thread = new Thread() {
			@Override
			public void run() {
				QueryDB db = new QueryDB(getParent());
				if (PublicProcedures.isNetworkAvailable(getParent())) {
					// Queued deletions are sent before the download, so the fresh list already
					// reflects coupons marked used while offline.
					eliminaCouponAppesi(db);
					coupons = JSON
							.getJSONarray("http://coupons.example/service.svc/getcouponsfromdevice?username="
									+ Login.encodeParam(db.nickDaDB()) + "&idroom=130");
					db.salvaCouponNelDB(coupons.toString());
					db.close();
				} else {
					coupons = db.getCouponDalDB();
					db.close();
				}
				runOnUiThread(mSetAdapter);
				if (progressDialog!=null)
					progressDialog.dismiss();
			}
		};
		thread.start();
	}

	Runnable mSetAdapter = new Runnable() {
		@Override
		public void run() {
			// CellaCoupon receives an empty string array with the same length as the coupons
			// array.
			String[] tmp = new String[coupons.length()];
			adapter = new CellaCoupon(ctx, coupons, tmp);
			ListaCoupon.this.setListAdapter(adapter);
		}
	};
	
	// Sends the coupon deletions queued while offline, then clears the queue once all of them went through
	private void eliminaCouponAppesi(QueryDB db) {
		int[] listaID = db.getListaCouponDaCancellare();
		boolean inviati = true;
		for (int i = 0; i<listaID.length; i++) {
			if (!"OK".equals(HTTP.sendGetRequest("/oncouponused" + "?username="
					+ Login.encodeParam(db.nickDaDB()) + "&idroom=130" + "&idcoupon=" + listaID[i])))
				inviati = false;
		}
		// The queue is cleared only when it held IDs and every request returned "OK"; a single
		// failure keeps all IDs, so the successful ones are sent again on the next refresh.
		if (listaID.length>0 && inviati)
			db.svuotaListaCouponDaCancellare();
		
	}
	
	@Override
	public void onBackPressed() {
		NavigationMore.group.back();
	}
}
