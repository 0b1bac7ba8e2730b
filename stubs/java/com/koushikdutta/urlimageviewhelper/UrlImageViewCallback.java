// Stand-in for UrlImageViewHelper's callback (com.koushikdutta.urlimageviewhelper), in the Drawable form the app calls.
package com.koushikdutta.urlimageviewhelper;

import android.graphics.drawable.Drawable;
import android.widget.ImageView;

public interface UrlImageViewCallback {

	void onLoaded(ImageView imageView, Drawable loadedDrawable, String url, boolean loadedFromCache);
}
