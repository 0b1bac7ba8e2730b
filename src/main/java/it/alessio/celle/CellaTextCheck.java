/*
 * Shows one row per string, each with a check mark that is visible where the matching flag is
 * true; a null flag array hides every mark. getCount and getItem read the stored array directly
 * instead of the superclass's list. getItemId returns 0 for every row, so ids cannot tell rows
 * apart.
 */
package it.alessio.celle;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import it.weblink.pulsar123.R;

/**
 * A text row with a check mark. The row count and items come from testi held here.
 */
public class CellaTextCheck extends ArrayAdapter<String>{
	
	private LayoutInflater mInflater;
	private String[] testi;
	private boolean[] seDisclosure;
	private int mIdRisorsaVista;
	
	public CellaTextCheck(Context ctx, int idRisorsaVista,
			String[] stringhe, boolean[] disclosure)
	{
		super(ctx, idRisorsaVista, stringhe);
		mInflater = (LayoutInflater)ctx.getSystemService(
				Context.LAYOUT_INFLATER_SERVICE);
		testi = stringhe;
		seDisclosure = disclosure;
		mIdRisorsaVista = idRisorsaVista;
	}
	
	@Override
	public int getCount()
	{
		return testi.length;
	}
	
	@Override
	public String getItem(int posicion)
	{
		return testi[posicion];
	}
	
	@Override
	public long getItemId(int posicion)
	{
		return 0L;
	}

	@Override
	public View getView(int posicion, View contenedor, ViewGroup padre)
	{
		View view = mInflater.inflate(mIdRisorsaVista, null);

		TextView tv = (TextView)view.findViewById(R.id.cellaCheckTesto);
		tv.setText(testi[posicion]);
		
		ImageView dis = (ImageView)view.findViewById(R.id.cellaCheckCheckbox);
		// A false flag hides the mark with INVISIBLE, which keeps its space in the row.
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
}
