/*
 * Lists news items with a title, a date and a picture stored under a fixed base directory on
 * external storage. A row whose picture file exists is built once and then kept in reusable for
 * later calls. Otherwise a FileDownloader fetches the picture into that file. This adapter is its
 * callback and calls notifyDataSetChanged when it completes, so the list asks for the row again
 * and finds the file. The downloading flags keep each picture from being requested more than once.
 */
package it.alessio.celle;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import it.alessio.Utility.FileDownloader;
import it.alessio.Utility.FileDownloaderCallback;
import it.weblink.pulsar123.R;

import java.io.File;
import java.io.IOException;

public class CellaNews extends ArrayAdapter<String>
implements FileDownloaderCallback<String> {
	
	private LayoutInflater mInflater;
	private String[] titoli;
	private String[] date;
	private String[] pathImmagini;
	private int height;
	private Context ctx;
	/**
	 * Rows are cached per position only once their picture has been decoded; rows still waiting
	 * are rebuilt on every call.
	 */
	private View[] reusable;
	private boolean[] downloading;
	private int mIdRisorsaVista;
	
	public CellaNews(Context ctx, int idRisorsaVista,
			String[] titoli, String[] date,
			String[] immagini, float cellHeight)
	{
		super(ctx, idRisorsaVista, titoli);
		mInflater = (LayoutInflater)ctx.getSystemService(
				Context.LAYOUT_INFLATER_SERVICE);
		this.titoli = titoli;
		this.date = date;
		pathImmagini = immagini;
		height = Math.round(cellHeight);
		this.ctx = ctx;
		// Both arrays are sized from the titles, so the date and path arrays need at least as many
		// entries as the titles.
		reusable = new View[titoli.length];
		downloading = new boolean[titoli.length];
		mIdRisorsaVista = idRisorsaVista;
	}
	
	@Override
	public View getView(int posicion, View contenedor, ViewGroup padre)
	{	
		View view;
		if(reusable[posicion] != null) {
			view = reusable[posicion];
		}
		else {
			boolean saveReusable = false;
			
			view = mInflater.inflate(mIdRisorsaVista, null);
			
			ImageView iv = (ImageView)view.findViewById(R.id.imageViewNews);
			File locale = fileLocale(pathImmagini[posicion]);
			// A null result from fileLocale means the path resolved outside the base directory;
			// such a row is never downloaded or cached.
			if(locale != null && locale.exists()) {
				Bitmap myBitmap = BitmapFactory
						.decodeFile(locale.getPath());
				iv.setImageBitmap(myBitmap);
				saveReusable = true;
			}
			else {
				// start the download only once per cell; the view is rebuilt when it completes
				if(!downloading[posicion] && locale != null) {
					new FileDownloader(ctx, this, "http://images.example" + pathImmagini[posicion],
							locale.getPath(), false).execute();
					downloading[posicion] = true;
				}
			}
			// Image and gradient views both take the rounded cell height, so the gradient covers
			// the whole picture.
			ViewGroup.LayoutParams params = iv.getLayoutParams();
			params.height = height;
			
			ImageView gradient = (ImageView)view.findViewById(R.id.gradientViewNews);
			params = gradient.getLayoutParams();
			params.height = height;
			
			TextView tv = (TextView)view.findViewById(R.id.textViewNewsTitolo);
			tv.setText(titoli[posicion]);
			
			TextView data = (TextView)view.findViewById(R.id.textViewNewsData);
			data.setText(date[posicion]);
			
			if(saveReusable) {
				reusable[posicion] = view;
			}
		}
		return view;
	}

	/**
	 * Ignores the output and only asks the list to redraw, which calls getView again for the
	 * visible rows.
	 */
	@Override
	public void onTaskComplete(String output) {
		notifyDataSetChanged();
	}

	/**
	 * Resolves the relative path under the base directory and returns it only if its canonical
	 * form stays inside. For example, "/news/a.jpg" is returned, while "/../x.jpg" yields null. A
	 * path without a leading separator is joined straight onto the directory name, so it lands
	 * outside and yields null. An IOException also yields null.
	 */
	private File fileLocale(String percorso) {
		File base = new File("/mnt/sdcard/ExampleVendor/ExampleApp");
		File file = new File("/mnt/sdcard/ExampleVendor/ExampleApp" + percorso);
		try {
			String basePath = base.getCanonicalPath();
			String filePath = file.getCanonicalPath();
			// Appending the separator stops a sibling directory, whose name merely starts with the
			// base name, from passing the check.
			if (filePath.startsWith(basePath + File.separator)) {
				return file;
			}
		}
		catch (IOException e) {
			e.printStackTrace();
		}
		return null;
	}
}
