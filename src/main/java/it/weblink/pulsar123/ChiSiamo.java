/*
 * Shows a text asset in an editable text view, reading it line by line as CP1252, and passes the
 * parent activity to a shared helper when back is pressed.
 */
package it.weblink.pulsar123;

import android.app.Activity;
import android.content.res.AssetManager;
import android.os.Bundle;
import android.widget.EditText;

import it.alessio.Utility.PublicProcedures;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;

public class ChiSiamo extends Activity {

	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.layout_chi_siamo);

		AssetManager am = getAssets();
		StringBuilder est = new StringBuilder();
		
		try {
			InputStream is=am.open("chi_siamo.txt");
			// The asset is decoded as the single-byte Windows CP1252 charset, so its bytes must be
			// in that encoding.
			BufferedReader br = new BufferedReader(new InputStreamReader(is,"CP1252"));
	        String line = null;
	        // readLine strips line endings, so each line gets '\n' back; an empty asset leaves the
	        // view empty.
	        while ((line = br.readLine()) != null) {
	        	est.append(line);
	        	est.append('\n');
			}
			br.close();
			EditText txt = (EditText) findViewById(R.id.textViewChiSiamo);
			txt.setText(est);
		} catch (IOException e) {
			e.printStackTrace();
		}
	}


	@Override
	public void onBackPressed() {
		PublicProcedures.chiudi_app(getParent());
	}
}
