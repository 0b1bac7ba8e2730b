/*
 * Supplies list rows that each show up to two remote images, a left and a right one, taken from
 * two parallel path lists at the same index. The row count comes from the left list handed to the
 * superclass. Each getView call inflates a fresh row and passes both URLs to UrlImageViewHelper,
 * which loads them into the views.
 */
package it.alessio.celle;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;

import com.koushikdutta.urlimageviewhelper.UrlImageViewHelper;

import it.weblink.pulsar123.R;

import java.util.ArrayList;

public class Cella2Images extends ArrayAdapter<String> {
	
	private LayoutInflater mInflater;
	private String immaginiSin[];
	private String immaginiDes[];
	private int mIdRisorsaVista;

	public Cella2Images(Context ctx, int idRisorsaVista, 
			ArrayList<String> immaginiSinistra, ArrayList<String> immaginiDestra)
	{
		super(ctx, idRisorsaVista, immaginiSinistra);
		mInflater = (LayoutInflater)ctx.getSystemService(
				Context.LAYOUT_INFLATER_SERVICE);
		immaginiSin = immaginiSinistra.toArray(new String[immaginiSinistra.size()]);
		immaginiDes = immaginiDestra.toArray(new String[immaginiDestra.size()]);
		mIdRisorsaVista = idRisorsaVista;
	}

	@Override
	public View getView(int posicion, View contenedor, ViewGroup padre)
	{
		View view = mInflater.inflate(mIdRisorsaVista, null);
		// The length checks let the lists differ in size: with 5 left and 3 right paths, rows 3
		// and 4 get only their left image, and their right view stays as inflated.
		if (posicion < immaginiSin.length) {
			ImageView immagine = (ImageView)view
					.findViewById(R.id.imageView2Sinistra);
			UrlImageViewHelper.setUrlDrawable(
					immagine, "http://images.example" + immaginiSin[posicion]);
		}
		if (posicion < immaginiDes.length) {
			ImageView immagine = (ImageView)view
					.findViewById(R.id.imageView2Destra);
			UrlImageViewHelper.setUrlDrawable(
					immagine, "http://images.example" + immaginiDes[posicion]);
		}
		return view;
	}
}
