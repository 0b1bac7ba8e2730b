// Stand-in for simple-crop-image-lib (eu.janmuller.android.simplecropimage.CropImage): an activity
// that crops the image at the extra "image-path" to the centred largest "aspectX":"aspectY"
// rectangle, writes it back to the same path (PNG) and finishes with RESULT_OK and "image-path";
// RESULT_CANCELED when the image can't be read or written. It shows nothing.
package eu.janmuller.android.simplecropimage;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;

import java.io.FileOutputStream;

public class CropImage extends Activity {
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		String path = getIntent().getStringExtra("image-path");
		int aspectX = getIntent().getIntExtra("aspectX", 1);
		int aspectY = getIntent().getIntExtra("aspectY", 1);
		
		try {
			Bitmap bmp = BitmapFactory.decodeFile(path);
			
			int larghezza = bmp.getWidth();
			int altezza = larghezza * aspectY / aspectX;
			if (altezza > bmp.getHeight()) {
				altezza = bmp.getHeight();
				larghezza = altezza * aspectX / aspectY;
			}
			Bitmap ritaglio = Bitmap.createBitmap(bmp, (bmp.getWidth() - larghezza) / 2, (bmp.getHeight() - altezza) / 2, larghezza, altezza);
			
			FileOutputStream output = new FileOutputStream(path);
			ritaglio.compress(Bitmap.CompressFormat.PNG, 100, output);
			output.close();
			
			setResult(RESULT_OK, new Intent().putExtra("image-path", path));
		} catch (Exception e) {
			e.printStackTrace();
			setResult(RESULT_CANCELED);
		}
		finish();
	}
	
}
