/*
 * Lists contact and location details. Each row pairs a text with a built-in icon chosen by a type
 * keyword from a parallel list, plus an optional disclosure mark from a third list. The type
 * "sede" selects a separate row layout, while all other types share one. Both layouts need the
 * same view ids, since getView looks them up the same way. idImmagine maps each known keyword to a
 * drawable resource.
 */
package it.alessio.celle;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import it.weblink.pulsar123.R;

import java.util.ArrayList;

public class CellaMarket extends ArrayAdapter<String>{
	
	private LayoutInflater mInflater;
	private String[] testi;
	/**
	 * Each entry is a type keyword, such as "sede" or "telefono", that selects both the row layout
	 * and the icon.
	 */
	private String[] tipiLista;
	private Boolean[] seDisclosure;
	
	public CellaMarket(Context ctx, ArrayList<String> stringhe,
			ArrayList<String> imgs, ArrayList<Boolean> array)
	{
		super(ctx, 1, stringhe);
		mInflater = (LayoutInflater)ctx.getSystemService(
				Context.LAYOUT_INFLATER_SERVICE);
		
		testi = stringhe.toArray(new String[stringhe.size()]);
		tipiLista = imgs.toArray(new String[imgs.size()]);
		seDisclosure = array.toArray(new Boolean[array.size()]);
	}
	
	@Override
	public View getView(int posicion, View contenedor, ViewGroup padre)
	{
		View view;
		
		if(tipiLista[posicion].equals("sede"))
			view = mInflater.inflate(R.layout.cella_sedi, null);
		else
			view = mInflater.inflate(R.layout.cella_market, null);
		
		ImageView iv = (ImageView)view.findViewById(R.id.cellaMarketImmagine);
		// For an unknown keyword idImmagine returns null, and setImageDrawable(null) leaves the
		// icon view empty.
		iv.setImageDrawable(idImmagine(tipiLista[posicion]));
		
		
		TextView tv = (TextView)view.findViewById(R.id.cellaMarketTesto);
		tv.setText(testi[posicion]);
		
		ImageView dis = (ImageView)view.findViewById(R.id.cellaMarketDisclosure);
		// A null flag array hides every mark; otherwise a true flag shows it, and a false one
		// hides it while keeping its space.
		if(seDisclosure != null){
			if(seDisclosure[posicion])
				dis.setVisibility(View.VISIBLE);
			else
				dis.setVisibility(View.INVISIBLE);
		}
		else
			dis.setVisibility(View.INVISIBLE);
        
		return view;
	}
	
	/**
	 * Compares the keyword in order against eleven fixed names and returns the matching drawable
	 * from the adapter context's resources, or null if none match. For example, "email" gives
	 * R.drawable.email. A null keyword throws at the first equals call.
	 */
	private Drawable idImmagine(String riferimento){
		Drawable ret;
		if (riferimento.equals("sede"))
			ret = this.getContext().getResources().getDrawable(R.drawable.sede);
		else if (riferimento.equals("orari"))
			ret = this.getContext().getResources().getDrawable(R.drawable.orari);
		else if (riferimento.equals("indirizzo"))
			ret = this.getContext().getResources().getDrawable(R.drawable.indirizzo);
		else if (riferimento.equals("telefono"))
			ret = this.getContext().getResources().getDrawable(R.drawable.telefono);
		else if (riferimento.equals("website"))
			ret = this.getContext().getResources().getDrawable(R.drawable.website);
		else if (riferimento.equals("email"))
			ret = this.getContext().getResources().getDrawable(R.drawable.email);
		else if (riferimento.equals("facebook"))
			ret = this.getContext().getResources().getDrawable(R.drawable.facebook);
		else if (riferimento.equals("twitter"))
			ret = this.getContext().getResources().getDrawable(R.drawable.twitter);
		else if (riferimento.equals("googleplus"))
			ret = this.getContext().getResources().getDrawable(R.drawable.googleplus);
		else if (riferimento.equals("linkedin"))
			ret = this.getContext().getResources().getDrawable(R.drawable.linkedin);
		else if (riferimento.equals("youtube"))
			ret = this.getContext().getResources().getDrawable(R.drawable.youtube);
		else
			ret = null;
		return ret;
	}
}
