// Stand-in for MuPDF's viewer activity (com.artifex.mupdf.MuPDFActivity): not a renderer; it opens
// the file given as the intent's data and shows its name and size in bytes, or "File non trovato".
package com.artifex.mupdf;

import android.app.Activity;
import android.net.Uri;
import android.os.Bundle;
import android.widget.TextView;

import java.io.File;

public class MuPDFActivity extends Activity {
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		TextView testo = new TextView(this);
		Uri uri = getIntent().getData();
		File file = uri != null && uri.getPath() != null ? new File(uri.getPath()) : null;
		
		if (file != null && file.isFile()) {
			testo.setText(file.getName() + "\n" + file.length() + " byte");
		}
		else {
			testo.setText("File non trovato");
		}
		setContentView(testo);
	}
	
}
