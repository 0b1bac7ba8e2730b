/*
 * A fragment that shows one remote image in a zoomable ScaleImageView. It builds the full address
 * by prefixing the server host to its url path. The path is saved in onSaveInstanceState and read
 * back in onCreate, so a recreated fragment still knows which image to load.
 */
package it.weblink.marchi;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.koushikdutta.urlimageviewhelper.UrlImageViewCallback;
import com.koushikdutta.urlimageviewhelper.UrlImageViewHelper;
import com.matabii.dev.scaleimageview.ScaleImageView;

import it.weblink.pulsar123.R;

public class GalleryVisualizzatore extends Fragment {
	/**
	 * Server-relative path, e.g. "/img/a.jpg", set through setURL or restored from saved state.
	 */
	private String url;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// A fresh fragment has no saved state and keeps the url that was set on it.
		if (savedInstanceState != null)
			url = savedInstanceState.getString("url");
	}

	@Override
	public void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		outState.putString("url", url);
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.layout_gallery_image, container, false);
		ScaleImageView image = (ScaleImageView)view.findViewById(R.id.imageViewGallery);
		// setURL must be called before the view is created; a fragment the framework recreates
		// gets url back from its saved state. url is a server-relative path appended to the host.
		UrlImageViewHelper.setUrlDrawable(image, "http://media.example"+url, 
				new UrlImageViewCallback() {
			@Override
			public void onLoaded(ImageView imageView, Drawable loadedDrawable, String url, boolean loadedFromCache) {
				// Bitmap drawables are shown directly; any other drawable is drawn into an
				// ARGB_8888 bitmap at its intrinsic size, so a 300x200 drawable takes 240,000
				// bytes.
				if (loadedDrawable instanceof BitmapDrawable) 
					imageView.setImageBitmap(((BitmapDrawable) loadedDrawable).getBitmap());
				else {
					Bitmap bitmap = Bitmap.createBitmap(loadedDrawable.getIntrinsicWidth(), loadedDrawable.getIntrinsicHeight(), Bitmap.Config.ARGB_8888);
					Canvas canvas = new Canvas(bitmap);
					loadedDrawable.setBounds(0, 0, canvas.getWidth(), canvas.getHeight());
					loadedDrawable.draw(canvas);
					imageView.setImageBitmap(bitmap);
				}
		    }
		});
		
		return view;
	}
	
	/**
	 * Stores the server-relative image path that onCreateView appends to the host.
	 */
	public void setURL(String url){
		this.url = url;
	}
}
