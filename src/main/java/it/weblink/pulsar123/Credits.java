/*
 * Static credits screen whose button opens the company site in the in-app WebBrowser inside the
 * shared navigation group; back returns to that group's previous view.
 */
package it.weblink.pulsar123;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;

public class Credits extends Activity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.layout_credits);
	}

	public void openSite(View v) {
		Intent i = new Intent(this, WebBrowser.class);
		i.putExtra("link", "http://www.company.example");
		i.putExtra("daDove", "More");
		// Uses the "show_city" id with CLEAR_TOP, the same id the coupon screens use.
		View view = NavigationMore.group.getLocalActivityManager().startActivity("show_city",
				i.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP)).getDecorView();
		NavigationMore.group.replaceView(view);
	}

	@Override
	public void onBackPressed() 
	{
		NavigationMore.group.back();
	}

}
