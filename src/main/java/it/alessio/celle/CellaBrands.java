/*
 * Builds brand list rows from four parallel lists, read at the row's position: text, image path,
 * disclosure flag and cell type. A type equal to "titolo" gives a header row showing only the
 * text. Any other type gives a row with a remote icon, the text and a disclosure mark. The row
 * count is the size of the text list given to the superclass, so the other lists need at least as
 * many entries.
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

public class CellaBrands extends ArrayAdapter<String>{
	
	private LayoutInflater mInflater;
	private String[] testi;
	private String[] immagini;
	private Integer[] seDisclosure;
	private String[] tipi;
	
	public CellaBrands(Context ctx, ArrayList<String> stringhe,
			ArrayList<String> imgs, ArrayList<Integer> disclosure, ArrayList<String> tipoCella)
	{
		// getView never reads the resource id passed here; it inflates its own two layouts
		// depending on the cell type.
		super(ctx, 1, stringhe);
		mInflater = (LayoutInflater)ctx.getSystemService(
				Context.LAYOUT_INFLATER_SERVICE);
		
		testi = stringhe.toArray(new String[stringhe.size()]);
		immagini = imgs.toArray(new String[imgs.size()]);
		seDisclosure = disclosure.toArray(new Integer[disclosure.size()]);
		tipi = tipoCella.toArray(new String[imgs.size()]);
	}
	
	@Override
	public View getView(int posicion, View contenedor, ViewGroup padre){

		View view;
		
		if (tipi[posicion].equals("titolo")) {
			view = mInflater.inflate(R.layout.cell_header, null);
			
			TextView tv = (TextView)view.findViewById(R.id.cellaHeaderTesto);
			tv.setText(testi[posicion]);
		}
		else {
			view = mInflater.inflate(R.layout.cella_more, null);
			
			if(immagini != null) {// Ho un icona lancio il downloader per contenuti online
				ImageView iv = (ImageView)view.findViewById(R.id.cellaMoreImmagine);
				// The stored path is appended to the fixed image host prefix, so each path is
				// expected to begin where that prefix ends.
				UrlImageViewHelper.setUrlDrawable(iv, "http://images.example" + immagini[posicion]);
			}
			
			TextView tv = (TextView)view.findViewById(R.id.cellaMoreTesto);
			tv.setText(testi[posicion]);
			
			ImageView dis = (ImageView)view.findViewById(R.id.cellaMoreDisclosure);
			if(seDisclosure != null){
				// Only a flag of exactly 1 shows the mark; 0 or any other value hides it with
				// INVISIBLE, which keeps its space in the row.
				if(seDisclosure[posicion] == 1)
					dis.setVisibility(View.VISIBLE);
				else
					dis.setVisibility(View.INVISIBLE);
			}
			else
				dis.setVisibility(View.INVISIBLE);
		}
		return view;
	}
}
