/*
 * Shows the images of the children of `father` as pages in a ViewPager. It receives the whole tree
 * as JSON strings in the "lista" extra, the same way Brands passes it. A worker thread collects
 * the children's image paths, and the pager is built afterwards on the UI thread with one
 * GalleryVisualizzatore fragment per image.
 */
package it.weblink.marchi;

import android.app.ProgressDialog;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.view.ViewPager;
import android.widget.ImageView;

import it.weblink.pulsar123.NavigationBrands;
import it.weblink.pulsar123.R;

import java.util.ArrayList;
import java.util.List;
import java.util.Vector;

import org.json.JSONException;
import org.json.JSONObject;

public class Gallery extends FragmentActivity {

	/**
	 * Parallel lists filled on the worker thread and read once mInitiateGallery runs.
	 */
	ArrayList<Integer> id_father = new ArrayList<Integer>();
	ArrayList<String> immagini = new ArrayList<String>();
	ArrayList<ImageView> imageView = new ArrayList<ImageView>();
	
	int father;
	String type;
	JSONObject[] listaOggetti;
	ProgressDialog progressDialog;
	
	private PagerAdapter mPagerAdapter;
	private ViewPager mPager;
	List<Fragment> fragments = new Vector<Fragment>();
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.layout_gallery);

		father = getIntent().getIntExtra("father", 0);
		type = getIntent().getStringExtra("type");
		// Get data via the key
		
		String[] tmp = getIntent().getStringArrayExtra("lista");

		listaOggetti = new JSONObject[tmp.length];
		for (int i = 0; i < tmp.length; i++) {
			try {
				listaOggetti[i] = new JSONObject(tmp[i]);
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
		
		refreshGallery();
	}
	
	private void refreshGallery() {
		//raccoglie le immagini figlie di father
		Thread thread = new Thread() {
			@Override
			public void run() {
				id_father.clear();
				immagini.clear();
				

				for (int i = 0; i < listaOggetti.length; i++) {
					String fatherId = "";
					try {
						fatherId = listaOggetti[i].getString("fatherID");
					} catch (JSONException e) {
						e.printStackTrace();
					}
					int fad = 0;
					// An empty or missing fatherID counts as 0, the root level.
					if(!fatherId.equals(""))
						fad = Integer.parseInt(fatherId);
					// Only direct children of father are collected, in array order, which becomes
					// the page order.
					if(fad==father){
						try {
							immagini.add(listaOggetti[i].getString("image"));
							id_father.add(listaOggetti[i].getInt("ID"));
						} catch (JSONException e) {
							e.printStackTrace();
						}
					}
				}
				
				// The pager and adapter must be created on the UI thread, after the lists are
				// complete.
				runOnUiThread(mInitiateGallery);
			}
		};

		thread.start(); 
	}
	
	Runnable mInitiateGallery = new Runnable() {
		public void run() {
			for (int i = 0; i < immagini.size(); i++) {
				// Each fragment is created without arguments; the image paths go to PagerAdapter
				// alongside the fragment list, one per page.
				fragments.add(Fragment.instantiate(getParent(), GalleryVisualizzatore.class.getName()));
			}
			mPagerAdapter = new PagerAdapter(getSupportFragmentManager(), fragments, immagini);
			mPager = (ViewPager)findViewById(R.id.galleryPager);
			mPager.setAdapter(mPagerAdapter);
		}

	};

	@Override
	public void onBackPressed() {
		// Back navigation is handed to the navigation group, as it is in Brands.
		NavigationBrands.group.back();
	}
}
