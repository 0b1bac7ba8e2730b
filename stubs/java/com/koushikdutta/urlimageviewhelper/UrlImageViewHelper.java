// Stand-in for UrlImageViewHelper (com.koushikdutta.urlimageviewhelper): a small replacement that downloads an image
// on a background thread, keeps it in an in-memory cache by URL, sets it on the ImageView on the main thread and
// calls back with a BitmapDrawable (loadedFromCache true when it came from the cache). A failed load calls nothing.
package com.koushikdutta.urlimageviewhelper;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.os.Handler;
import android.os.Looper;
import android.widget.ImageView;

import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.HashMap;
import java.util.Map;

public final class UrlImageViewHelper {

	/**
	 * Images are held in memory only and never evicted; the library also keeps downloaded images
	 * as files in the app's cache.
	 */
	private static final Map<String, Bitmap> cache = new HashMap<String, Bitmap>();
	private static final Handler handler = new Handler(Looper.getMainLooper());

	public static void setUrlDrawable(ImageView imageView, String url) {
		carica(imageView.getContext(), imageView, url, 0, null);
	}

	public static void setUrlDrawable(ImageView imageView, String url, int defaultResource) {
		carica(imageView.getContext(), imageView, url, defaultResource, null);
	}

	public static void setUrlDrawable(ImageView imageView, String url, UrlImageViewCallback callback) {
		carica(imageView.getContext(), imageView, url, 0, callback);
	}

	/** Only fetches: the callback gets a null ImageView. */
	public static void loadUrlDrawable(Context context, String url, UrlImageViewCallback callback) {
		carica(context, null, url, 0, callback);
	}

	private static void carica(final Context context, final ImageView imageView, final String url,
			int defaultResource, final UrlImageViewCallback callback) {
		Bitmap inCache;
		synchronized (cache) {
			inCache = cache.get(url);
		}
		if (inCache != null) {
			mostra(context, imageView, url, inCache, callback, true);
			return;
		}
		if (imageView != null && defaultResource != 0)
			imageView.setImageResource(defaultResource);
		// One new thread per request; the library also skips setting an image on a view that has
		// since been given another URL.
		new Thread() {
			@Override
			public void run() {
				final Bitmap bitmap = scarica(url);
				if (bitmap == null)
					return;
				synchronized (cache) {
					cache.put(url, bitmap);
				}
				handler.post(new Runnable() {
					public void run() {
						mostra(context, imageView, url, bitmap, callback, false);
					}
				});
			}
		}.start();
	}

	private static void mostra(Context context, ImageView imageView, String url, Bitmap bitmap,
			UrlImageViewCallback callback, boolean loadedFromCache) {
		BitmapDrawable drawable = new BitmapDrawable(context.getResources(), bitmap);
		if (imageView != null)
			imageView.setImageDrawable(drawable);
		if (callback != null)
			callback.onLoaded(imageView, drawable, url, loadedFromCache);
	}

	private static Bitmap scarica(String url) {
		HttpURLConnection conn = null;
		try {
			conn = (HttpURLConnection) new URL(url.replace(" ", "%20")).openConnection();
			InputStream in = conn.getInputStream();
			Bitmap bitmap = BitmapFactory.decodeStream(in);
			in.close();
			return bitmap;
		} catch (Exception e) {
			System.out.println("UrlImageViewHelper: " + url + ": " + e);
			return null;
		} finally {
			if (conn != null)
				conn.disconnect();
		}
	}
}
