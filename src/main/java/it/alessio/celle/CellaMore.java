/*
 * Builds a menu-style list from parallel arrays, all read at the row's position: texts, a
 * TypedArray of drawables, disclosure flags and header flags. Header rows show only the text in
 * the header layout. Other rows show an icon, the text and, when flagged, a trailing mark. The
 * header array must be non-null and at least as long as the text array; a null disclosure array
 * hides every mark.
 */
package it.alessio.celle;

import android.content.Context;
import android.content.res.TypedArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import it.weblink.pulsar123.R;

public class CellaMore extends ArrayAdapter<String>{

	private LayoutInflater mInflater;
	private String[] testi;
	/**
	 * Indexes of the drawable list match the texts, header positions included, because getView
	 * reads it with the row position.
	 */
	private TypedArray immagini;
	private boolean[] seDisclosure;
	private boolean[] seHeader;

	public CellaMore(Context ctx, String[] stringhe, TypedArray img, boolean[] disclosure, boolean[] header)
	{
		super(ctx, 1, stringhe);
		mInflater = (LayoutInflater)ctx.getSystemService(
				Context.LAYOUT_INFLATER_SERVICE);
		testi = stringhe;
		immagini = img;
		seDisclosure = disclosure;
		seHeader = header;
	}

	@Override
	public View getView(int posicion, View contenedor, ViewGroup padre)
	{
		View view;
		
		if(seHeader[posicion]){
			view = mInflater.inflate(R.layout.cell_header, null);
			
			TextView tv = (TextView)view.findViewById(R.id.cellaHeaderTesto);
			tv.setText(testi[posicion]);
		}
		else{
			view = mInflater.inflate(R.layout.cella_more, null);
			
			ImageView iv = (ImageView)view.findViewById(R.id.cellaMoreImmagine);
			// The drawable is read from the TypedArray on every call, because each row is freshly
			// inflated.
			iv.setImageDrawable(immagini.getDrawable(posicion));
			
			TextView tv = (TextView)view.findViewById(R.id.cellaMoreTesto);
			tv.setText(testi[posicion]);
			
			ImageView dis = (ImageView)view.findViewById(R.id.cellaMoreDisclosure);
			if(seDisclosure != null){
				if(seDisclosure[posicion]){
					// When flagged, position 4 alone gets the check image; every other flagged row
					// gets the disclosure arrow.
					if (posicion==4)
						dis.setImageDrawable(this.getContext().getResources().getDrawable(R.drawable.check));
					else
						dis.setImageDrawable(this.getContext().getResources().getDrawable(R.drawable.disclosure));
					dis.setVisibility(View.VISIBLE);
				}
				else
					dis.setVisibility(View.INVISIBLE);
			}
			else
				dis.setVisibility(View.INVISIBLE);
		}
		return view;
	}
}
