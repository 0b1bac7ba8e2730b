/*
 * Supplies pager pages from a fixed fragment list, giving each position the image path stored at
 * the same index.
 */
package it.weblink.marchi;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;

import java.util.List;

/**
 * Pages through the gallery fragments, giving each GalleryVisualizzatore its image path.
 */
public class PagerAdapter extends FragmentPagerAdapter {

	private List<Fragment> fragments;
	private List<String> immagini;

	public PagerAdapter(FragmentManager fm, List<Fragment> fragments, List<String> immagini) {
		super(fm);
		this.fragments = fragments;
		this.immagini = immagini;
	}

	@Override
	public Fragment getItem(int position) {
		// Every fragment must be a GalleryVisualizzatore, and the image list must be at least as
		// long as the fragment list, otherwise this cast or lookup throws.
		GalleryVisualizzatore fragment = (GalleryVisualizzatore) fragments.get(position);
		fragment.setURL(immagini.get(position));
		return fragment;
	}

	@Override
	public int getCount() {
		// The page count follows the fragment list, not the image list.
		return fragments.size();
	}
}
