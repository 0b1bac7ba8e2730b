/*
 * Lists rows with a remote icon, a text and a check mark, taken from three parallel lists at the
 * same index. The check flags live in this adapter: isChecked and setCheck read and write them,
 * and getView shows the mark for a true flag. setCheck only changes the array, so a row shows the
 * new state the next time the list calls getView.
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

public class CellaIconTextCheck extends ArrayAdapter<String>{
	
	private LayoutInflater mInflater;
	private String[] testo;
	private String[] immagini;
	private Boolean[] check;
	private int mIdRisorsaVista;
	
	public CellaIconTextCheck(Context ctx, int idRisorsaVista,
			ArrayList<String> array, ArrayList<String> icone, ArrayList<Boolean> disclosure)
	{
		super(ctx, idRisorsaVista, array);
		mInflater = (LayoutInflater)ctx.getSystemService(
				Context.LAYOUT_INFLATER_SERVICE);
		
		testo = array.toArray(new String[array.size()]);
		immagini = icone.toArray(new String[icone.size()]);
		check = disclosure.toArray(new Boolean[disclosure.size()]);
		mIdRisorsaVista = idRisorsaVista;
	}
	
	/**
	 * Unboxes the stored Boolean, so the index must lie within the list given at construction and
	 * its entry must not be null.
	 */
	public boolean isChecked(int indice){
		return check[indice];
	}
	
	public void setCheck(int indice, boolean value){
		check[indice] = value;
	}
	
	@Override
	public View getView(int posicion, View contenedor, ViewGroup padre)
	{
		View view = mInflater.inflate(mIdRisorsaVista, null);
		
		if(immagini != null) {// Ho un icona lancio il downloader per contenuti online
			ImageView iv = (ImageView)view.findViewById(R.id.cellaCheckIconImmagine);
			UrlImageViewHelper.setUrlDrawable(iv, "http://images.example" + immagini[posicion]);
		}
		
		TextView tv = (TextView)view.findViewById(R.id.cellaCheckIconTesto);
		tv.setText(testo[posicion]);
		
		ImageView dis = (ImageView)view.findViewById(R.id.cellaCheckIconCheckbox);
		if(check != null){
			// A false flag hides the mark with INVISIBLE, which keeps its space in the row layout.
			if(check[posicion])
				dis.setVisibility(View.VISIBLE);
			else
				dis.setVisibility(View.INVISIBLE);
		}
		else
			dis.setVisibility(View.INVISIBLE);
        
		return view;
	}
}
