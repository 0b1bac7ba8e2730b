/*
 * Shows one coupon image, loaded from a URL built from the "link" extra, inside a navigation
 * group, and lets the user mark that coupon as used after a yes/no dialog. With no network, the
 * coupon ID is queued in the local database and removed from the stored coupon JSON. Online, a GET
 * request reports it, and the screen goes back only on an "OK" reply. Both paths broadcast
 * "redownload-coupons" so a listening list reloads.
 */
package it.weblink.pulsar123;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.content.LocalBroadcastManager;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.Toast;

import com.koushikdutta.urlimageviewhelper.UrlImageViewHelper;

import it.alessio.DB.QueryDB;
import it.alessio.Utility.HTTP;
import it.alessio.Utility.PublicProcedures;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class Coupon extends Activity {

	ImageView img;
	int ID;
	String link;
	ProgressDialog progressDialog;
	Button deleteButton;
	RelativeLayout navigation;
	
	/**
	 * Posted from the worker thread when the reply is not "OK", because the Toast has to be shown
	 * on the UI thread.
	 */
	Runnable mError = new Runnable() {
		@Override
		public void run() {
			Toast.makeText(getApplicationContext(), R.string.try_again_later, Toast.LENGTH_SHORT).show();
		}
	};
	
	/**
	 * Posted from the worker on success so that the group's back() runs on the UI thread.
	 */
	Runnable mBack = new Runnable() {
		@Override
		public void run() {
			NavigationMore.group.back();
		}
	};
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.layout_coupon);

		// Defaults to 0 when the extra is absent; the same ID goes both to the offline queue and
		// to the request.
		ID = getIntent().getIntExtra("ID", 0);
		link = getIntent().getStringExtra("link");
		
		img = (ImageView) findViewById(R.id.imageViewCoupon);
		deleteButton = (Button) findViewById(R.id.buttonDeleteCoupon);
		navigation = (RelativeLayout) findViewById(R.id.navigationBarCoupon);
		
		buttonPressed();
		
		UrlImageViewHelper.setUrlDrawable(img,
				"http://coupons.example" + link);
	}

	private void buttonPressed() {
		deleteButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				confermaEliminaCoupon();
			}
		});
	}

	@Override
	public void onBackPressed() {
		NavigationMore.group.back();
	}
	
	private void confermaEliminaCoupon() {
		// The dialog is built on the parent activity, which hosts this embedded one.
		AlertDialog.Builder builder = new AlertDialog.Builder(getParent());
		builder.setMessage(R.string.confirm_coupon_used).setCancelable(false)
				.setPositiveButton(R.string.yes, new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int id) {
						eliminaCoupon();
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

	private void eliminaCoupon() {
		final QueryDB db = new QueryDB(this);
		if (!PublicProcedures.isNetworkAvailable(this)) {
			// Offline: queue the deletion and drop the coupon from the local copy
			db.inserisciCouponDaCancellare(ID);
			JSONArray tmp = db.getCouponDalDB();
			JSONArray tmp2 = new JSONArray();
			// Rebuilds the list, keeping each entry whose ID differs: stored IDs 4, 7, 9 with ID 7
			// leave 4, 9. Entries that fail to parse are dropped without notice.
			for (int i = 0; i<tmp.length(); i++) {
				try {
					JSONObject tmpD = tmp.getJSONObject(i);
					int IDtmp = tmpD.getInt("ID");
					if (ID!=IDtmp)
						tmp2.put(tmpD);
				} catch (JSONException e) {}
			}
			db.salvaCouponNelDB(tmp2.toString());
			db.close();
			NavigationMore.group.back();
			LocalBroadcastManager.getInstance(getApplicationContext()).sendBroadcast(new Intent("redownload-coupons"));
			return;
		}
		progressDialog = ProgressDialog.show(getParent(), null,
				getString(R.string.loading), true, true);
		Thread thread = new Thread() {
			@Override
			public void run() {
				// Runs off the UI thread because it is a blocking network call; the database is
				// closed only after nickDaDB() has been read.
				String result = HTTP.sendGetRequest("/oncouponused"
						+ "?username=" + Login.encodeParam(db.nickDaDB()) + "&idroom=130" + "&idcoupon=" + ID);
				db.close();
				// Only the exact reply "OK" counts as success; any other string shows the retry
				// toast and deletes nothing locally.
				if (result.equals("OK")) {
					Coupon.this.runOnUiThread(mBack);
					LocalBroadcastManager.getInstance(getApplicationContext()).sendBroadcast(new Intent("redownload-coupons"));
				} else {
					Coupon.this.runOnUiThread(mError);
				}
				progressDialog.dismiss();
			}
		};
		thread.start();
	}
}
