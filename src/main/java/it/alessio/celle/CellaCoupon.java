/*
 * Lists coupons from a JSON array. Each row shows a strip of a remote image whose path is read
 * from the "path" field of the object at the same index. The String array given to the superclass
 * only sets the row count. On a cache hit, the callback scales the drawable into a 310x350 bitmap
 * and shows its top strip. On a fresh download it sets no image and sends a local
 * "refresh-coupons" broadcast, so a listener can rebuild the list.
 */
package it.alessio.celle;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.drawable.Drawable;
import android.support.v4.content.LocalBroadcastManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;

import com.koushikdutta.urlimageviewhelper.UrlImageViewCallback;
import com.koushikdutta.urlimageviewhelper.UrlImageViewHelper;

import it.weblink.pulsar123.R;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class CellaCoupon extends ArrayAdapter<String> {

	private LayoutInflater mInflater;

	private Context ctx;

	/**
	 * Holds one image view per coupon, indexed by position, so the asynchronous callback can reach
	 * the row it was started for; each getView call overwrites the slot with the newest inflated
	 * row.
	 */
	private ImageView img[];

	private JSONArray coupons;

	public CellaCoupon(Context ctx, JSONArray coupons, String[] tmp)
	{
		super(ctx, 1, tmp);

		this.coupons = coupons;
		// The array is sized from the JSON array, so tmp must not have more entries than coupons,
		// or getView would index past this array.
		img = new ImageView[this.coupons.length()];
		this.ctx = ctx;
		mInflater = (LayoutInflater)ctx.getSystemService(
				Context.LAYOUT_INFLATER_SERVICE);
	}

	@Override
	public View getView(final int position, View contenedor, ViewGroup padre){
		
		View view;

		view = mInflater.inflate(R.layout.cella_coupon, null);

		img[position] = (ImageView)view.findViewById(R.id.imageViewCellaCoupon);
		try
		{
			JSONObject dict = (JSONObject)coupons.get(position);
			String link =  "http://images.example" + dict.getString("path"); 
			UrlImageViewHelper.loadUrlDrawable(ctx, link, new UrlImageViewCallback() {
				@Override
				public void onLoaded(ImageView imageView, Drawable loadedDrawable, String url, boolean loadedFromCache) {
					// Example: the bitmap is 310 wide and 350 high, and the crop (0, 0, 310, 70)
					// keeps the full width and the top 70 pixels, one fifth of the height.
					if (loadedFromCache){
						// creates a bitmap we can use
						Bitmap b = Bitmap.createBitmap(310, 350, Bitmap.Config.ARGB_8888);
						// sets up a canvas to draw to the bitmap.
						Canvas c = new Canvas(b);
						// left, top, right, bottom
						loadedDrawable.setBounds(0, 0, c.getWidth(), c.getHeight());
						// draw it!
						loadedDrawable.draw(c);
						
						// create a croped bitmap
						Bitmap croppedBitmap = Bitmap.createBitmap(b, 0, 0, 310, 70);
						img[position].setImageBitmap(croppedBitmap);

					}
					else{           
						refreshCoupon();  
					}
				}
			});
		}
		catch (JSONException e)
		{
			// A malformed entry or a missing "path" leaves the row without an image, and the row
			// is still returned.
			e.printStackTrace();
		}

		return view;
	}

	private void refreshCoupon() {
		LocalBroadcastManager.getInstance(ctx).sendBroadcast(new Intent("refresh-coupons"));
	}

}
