/*
 * Shows each string of the given list as the text of a disclosure-style row, inflating a fresh row
 * on every call. The list is kept here and also passed to the superclass, which holds the same
 * list object, so both read the same entries.
 */
package it.alessio.celle;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import it.weblink.pulsar123.R;

import java.util.ArrayList;

public class CellaTrattamenti extends ArrayAdapter<String> {
	
	private LayoutInflater mInflater;
	private ArrayList<String> name;
	
	public CellaTrattamenti(Context ctx, ArrayList<String> toAdapt)
	{
		super(ctx, 1, toAdapt);
		mInflater = (LayoutInflater)ctx.getSystemService(
				Context.LAYOUT_INFLATER_SERVICE);
		this.name = toAdapt;
	}
	
	@Override
	public View getView(int posicion, View contenedor, ViewGroup padre)
	{
		View view = mInflater.inflate(R.layout.cella_text_disclosure, null);
		TextView txt = (TextView) view.findViewById(R.id.cellaTextDisclosureText);
		// Positions come from the superclass count of that same list, so they stay within its
		// range.
		txt.setText(name.get(posicion));
		
		return view;
	}
}
