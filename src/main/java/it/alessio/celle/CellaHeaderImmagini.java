/*
 * Shows a header text followed by a column of remote images. Position 0 is the header row: it
 * shows the header string and hides the image view. Every later position hides the text and loads
 * the image at that same index of the path list, so entry 0 of the list is never loaded and only
 * counts toward the row total. Image rows get the height passed in, rounded to whole pixels.
 */
package it.alessio.celle;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.koushikdutta.urlimageviewhelper.UrlImageViewHelper;

import it.weblink.pulsar123.R;

import java.util.ArrayList;

public class CellaHeaderImmagini extends ArrayAdapter<String>{
	
	private LayoutInflater mInflater;
	private String header;
	private String[] pathImmagini;
	private int height;
	private int mIdRisorsaVista;
	
	public CellaHeaderImmagini(Context ctx, int idRisorsaVista,
			String header, ArrayList<String> immagini, float cellHeight)
	{
		super(ctx, idRisorsaVista, immagini);
		mInflater = (LayoutInflater)ctx.getSystemService(
				Context.LAYOUT_INFLATER_SERVICE);
		this.header = header;
		pathImmagini = immagini.toArray(new String[immagini.size()]);
		// Example: a cell height of 120.6 becomes 121 pixels.
		height = Math.round(cellHeight);
		mIdRisorsaVista = idRisorsaVista;
	}
	
	@Override
	public View getView(int posicion, View contenedor, ViewGroup padre) {
		
		View view = mInflater.inflate(mIdRisorsaVista, null);
		ImageView immagine = (ImageView)view.findViewById(R.id.imageViewHeaderImmagini);
		TextView head = (TextView)view.findViewById(R.id.textViewHeaderImmagini);

		if(posicion == 0) {
			head.setText(header);
			head.setVisibility(View.VISIBLE);
			immagine.setVisibility(View.GONE);
		}
		else {
			UrlImageViewHelper.setUrlDrawable(immagine,
					"http://images.example" + pathImmagini[posicion]);
			head.setVisibility(View.GONE);
			immagine.setVisibility(View.VISIBLE);
			ViewGroup.LayoutParams params = immagine.getLayoutParams();
			// The params object is the view's own, so setting its height takes effect when the new
			// row is laid out, without a setLayoutParams call.
			params.height = height;
		}
		
		return view;
	}
}
